package app.common.data.prefs

import android.content.Context
import com.norneno.domain.App

/** Small values kept between starts: when a sign-in code was last sent, and a server address override. */
object AppPreferences {
    /**
     * Fetched again on each call through the App instance. The "app" file is private to this app.
     */
    private val prefs get() = App.instance().getSharedPreferences("app", Context.MODE_PRIVATE)

    /**
     * 0 until a code is first sent.
     */
    fun getSendCodeTime(): Long = prefs.getLong("send_code_time", 0)

    fun setSendCodeTime(time: Long) = prefs.edit().putLong("send_code_time", time).apply()

    /** The server address that replaces the api_url resource (runs and tests set the stub server's); null = none. */
    fun getApiUrl(): String? = prefs.getString("api_url", null)

    fun setApiUrl(url: String?) = prefs.edit().putString("api_url", url).apply()
}
