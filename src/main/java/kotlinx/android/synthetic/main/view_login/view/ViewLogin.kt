// The views of layout view_login by id, as the old Kotlin synthetics plugin generated them.
package kotlinx.android.synthetic.main.view_login.view

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.toolbar.FSToolbar

/**
 * Every read searches the view's subtree again, so repeated use in a busy path costs a fresh
 * lookup each time.
 */
val View.lvInputs get() = findViewById<LinearLayout>(R.id.lvInputs)
val View.loginBonus get() = findViewById<TextView>(R.id.loginBonus)
val View.loginCaptchaRefresh get() = findViewById<View>(R.id.loginCaptchaRefresh)
val View.loginContainer get() = findViewById<LinearLayout>(R.id.loginContainer)
/**
 * Plain id toolbar: on a view that holds several layouts, findViewById returns the first match
 * found in the tree.
 */
val View.toolbar get() = findViewById<FSToolbar>(R.id.toolbar)
val View.btnLogin get() = findViewById<View>(R.id.btnLogin)
val View.loginCaptchaEdit get() = findViewById<EditText>(R.id.loginCaptchaEdit)
/**
 * The view found must be a WebImageView, or the read throws ClassCastException.
 */
val View.ivCaptcha get() = findViewById<WebImageView>(R.id.ivCaptcha)
val View.loginProgressView get() = findViewById<View>(R.id.loginProgressView)
