package com.norneno.presentation.feature.about.view

/** A card row with a divider below it, hidden on the card's last row. */
interface HideableDivider {
    fun hideDivider()
}
