// The views of layout item_bonus by id, as the old Kotlin synthetics plugin generated them.
package kotlinx.android.synthetic.main.item_bonus.view

import android.view.View
import android.widget.TextView
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.IconDateTextView

/**
 * Each property runs findViewById on every read and caches nothing; it gives null when the view
 * holds no such id.
 */
val View.itemBonusDate get() = findViewById<IconDateTextView>(R.id.itemBonusDate)
val View.itemBonusCost get() = findViewById<TextView>(R.id.itemBonusCost)
/**
 * This is read as an IconDateTextView, like itemBonusDate; the layout's view must be of that type
 * or the read fails.
 */
val View.itemBonusDescription get() = findViewById<IconDateTextView>(R.id.itemBonusDescription)
val View.itemBonusSum get() = findViewById<TextView>(R.id.itemBonusSum)
val View.itemBonusSumExpended get() = findViewById<TextView>(R.id.itemBonusSumExpended)
val View.itemBonusDateExpire get() = findViewById<TextView>(R.id.itemBonusDateExpire)
val View.itemBonusDateAvailable get() = findViewById<TextView>(R.id.itemBonusDateAvailable)
