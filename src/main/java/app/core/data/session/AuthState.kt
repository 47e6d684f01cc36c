package app.core.data.session

import android.content.Context
import com.google.gson.Gson
import com.norneno.data.dto.Client
import com.norneno.data.dto.User
import com.norneno.domain.App
import com.norneno.presentation.base.navigation.ProfileScreens

/** The session: its token, the signed-in client and the saved checkout form, in SharedPreferences. */
object AuthState {
    /**
     * clear() below empties this whole "auth" file, whatever keys it holds.
     */
    private val prefs get() = App.instance().getSharedPreferences("auth", Context.MODE_PRIVATE)
    private val gson = Gson()

    var session: String?
        get() = prefs.getString("session", null)
        set(value) = prefs.edit().putString("session", value).apply()

    /**
     * Kept as Gson JSON; setting null stores a null string, which removes the key.
     */
    var client: Client?
        get() = prefs.getString("client", null)?.let { gson.fromJson(it, Client::class.java) }
        set(value) = prefs.edit().putString("client", value?.let(gson::toJson)).apply()

    /**
     * Never null: with nothing stored this gives a new User(), which is not saved until it is set.
     */
    var user: User
        get() = prefs.getString("user", null)?.let { gson.fromJson(it, User::class.java) } ?: User()
        set(value) = prefs.edit().putString("user", gson.toJson(value)).apply()

    /**
     * Signed in means only that a session token is stored; client may still be null.
     */
    fun isAuthorized(): Boolean = session != null

    /** Opens sign-in (where a new phone registers) on top of the current screen, which gets control back after it. */
    fun openRegistration(@Suppress("UNUSED_PARAMETER") context: Context) =
        App.instance().appComponent().router.navigateTo(ProfileScreens.profile(), false)

    /** Signs out: drops the session, the client and the saved form. */
    fun clear() = prefs.edit().clear().apply()
}
