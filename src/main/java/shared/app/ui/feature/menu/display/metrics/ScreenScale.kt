package shared.app.ui.feature.menu.display.metrics

import app.core.extensions.ContextUtils
import com.norneno.domain.App

/** The width in pixels of one column of the menu's grid; pictures are sized from it. */
object ScreenScale {
    fun getFactor(): Float = App.instance().let {
        // For example, 1080 px across 2 columns gives 540.0.
        it.resources.displayMetrics.widthPixels.toFloat() / ContextUtils.getSpanCount(it)
    }
}
