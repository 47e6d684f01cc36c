package com.norneno.presentation.base.navigation

/**
 * Hands a screen's result to the screen that opened it: that screen sets a listener under a key before
 * it opens the other (the checkout: AddressesFragment.RESULT_KEY, then addressesScreen(true)); the other
 * sends its result under the key, which calls the listener once.
 */
object FSResultHandler {
    private val listeners = mutableMapOf<String, (Any) -> Unit>()

    fun setResultListener(key: String, listener: (Any) -> Unit) {
        // A new listener under the same key replaces the old one.
        listeners[key] = listener
    }

    fun sendResult(key: String, result: Any) {
        // Removed before it runs, so a second result under the key is dropped; with no listener,
        // nothing happens.
        listeners.remove(key)?.invoke(result)
    }

    /** Runs after each batch of navigation commands. */
    fun onCommandsApplied() {}
}
