// The views of layout view_bonuses by id, as the old Kotlin synthetics plugin generated them.
package kotlinx.android.synthetic.main.view_bonuses.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.toolbar.FSToolbar

/**
 * Each access searches again under the receiver view. These ids are found only on a view that
 * holds view_bonuses.
 */
val View.bonusesToolbar get() = findViewById<FSToolbar>(R.id.bonusesToolbar)
val View.bonusesRefresh get() = findViewById<SwipeRefreshLayout>(R.id.bonusesRefresh)
val View.bonusesRecycler get() = findViewById<RecyclerView>(R.id.bonusesRecycler)
val View.bonusesProgressView get() = findViewById<View>(R.id.bonusesProgressView)
val View.bonusesEmpty get() = findViewById<View>(R.id.bonusesEmpty)
