package app.common.ui.base.activity

import androidx.appcompat.app.AppCompatActivity

/** The app's activities extend this. */
open class BaseActivity : AppCompatActivity()
