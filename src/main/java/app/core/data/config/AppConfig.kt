package app.core.data.config

/** The app's configuration as the server's settings give it. */
object AppConfig {
    /** Settings that views read directly. */
    object AppSettings {
        private var placeholderUrl: String? = null

        /** Image shown where a picture is missing or fails to load; null = none. */
        fun getPlaceholderUrl(): String? = placeholderUrl
    }
}
