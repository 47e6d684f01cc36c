package com.norneno.presentation.base.navigation

/**
 * Runs after each batch of navigation commands; no screen of this app leaves a result for the next
 * one, so there is nothing to hand on.
 */
object FSResultHandler {
    fun onCommandsApplied() {}
}
