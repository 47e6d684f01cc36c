package shared.app.ui.cost

import android.animation.ValueAnimator
import com.norneno.presentation.base.view.costView.CostDisplay
import com.norneno.presentation.base.view.costView.CostTextView
import kotlin.math.roundToInt

/** Counts a shown cost from its last value (the cost tag) to the new one. */
object CostAnimator {
    fun animateCost(view: CostTextView, to: Double) {
        // With no tag, or one that is not a Double, the count starts at the target, so the new
        // cost shows at once.
        val from = view.getCostTag() as? Double ?: to
        ValueAnimator.ofFloat(from.toFloat(), to.toFloat()).apply {
            // 300 ms.
            duration = 300
            addUpdateListener {
                // Frames in between show whole units. The last frame sets to itself, so a cost
                // like 99.5 is not lost to Float rounding.
                CostDisplay.setCost(view, if (it.animatedFraction < 1f) (it.animatedValue as Float).roundToInt().toDouble() else to)
            }
            start()
        }
    }
}
