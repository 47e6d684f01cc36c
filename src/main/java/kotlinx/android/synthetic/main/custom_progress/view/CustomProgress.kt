// The views of layout custom_progress by id, as the old Kotlin synthetics plugin generated them.
package kotlinx.android.synthetic.main.custom_progress.view

import android.view.View
import android.widget.ProgressBar
import com.NorneNo.KazanKamin.R

/**
 * Each access searches the view tree again, with no cache. The id must lie under the receiver
 * view.
 */
val View.progressBar get() = findViewById<ProgressBar>(R.id.progressBar)
val View.progressBackground get() = findViewById<View>(R.id.progressBackground)
val View.progressDone get() = findViewById<View>(R.id.progressDone)
