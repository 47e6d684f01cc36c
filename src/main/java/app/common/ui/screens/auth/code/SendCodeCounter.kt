package app.common.ui.screens.auth.code

/** How many sign-in codes the code screen has asked for since the app started; it picks the next channel. */
object SendCodeCounter {
    /**
     * This is held in memory only, so it goes back to 0 when the process starts again.
     */
    var sendCount: Int = 0
}
