package app.core.common.events

/** A pick of "Sign in" in the menus; the main screen listens. */
object LoginEvents {
    /**
     * There is one listener only: setting another replaces it, and with none set a pick does
     * nothing.
     */
    var listener: (() -> Unit)? = null

    fun onLoginSelected() {
        listener?.invoke()
    }
}

/** A pick of "Sign out" in the menus; the main screen listens. */
object LogoutEvents {
    var listener: (() -> Unit)? = null

    fun onLogoutSelected() {
        listener?.invoke()
    }
}
