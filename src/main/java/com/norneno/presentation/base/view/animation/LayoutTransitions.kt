package com.norneno.presentation.base.view.animation

import android.animation.LayoutTransition
import android.view.ViewGroup

/** Makes a container animate its children's changes of size and place. */
object LayoutTransitions {
    fun animate(container: ViewGroup) {
        // CHANGING is off by default in LayoutTransition; enabling it animates siblings that move
        // when a child changes size.
        container.layoutTransition = LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }
    }

    /**
     * Same as animate.
     */
    fun animateChanges(container: ViewGroup) = animate(container)
}
