package app.core.data.config

import app.common.data.prefs.AppPreferences
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.settings.BonusesSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.Settings
import com.norneno.data.dto.settings.ThemeSettings
import com.norneno.domain.App

/** The app's configuration as the server's settings give it, and the server's address. */
object AppConfig {
    /**
     * Volatile, so a reader on another thread sees the latest object passed to update. Until
     * update runs, the getters give null, false or "".
     */
    @Volatile
    private var settings: Settings? = null

    /** Takes the settings the server sent (SettingsRequest does this). */
    fun update(settings: Settings) {
        this.settings = settings
    }

    /** The server's address: the api_url string resource, unless AppPreferences.setApiUrl overrides it. */
    fun apiUrl(): String = AppPreferences.getApiUrl() ?: App.instance().getString(R.string.api_url)

    /**
     * "" before settings arrive or when the server sends no section.
     */
    val section: String get() = settings?.section.orEmpty()

    fun getThemeSettings(): ThemeSettings? = settings?.theme

    fun getMainTextColor(): String? = settings?.theme?.mainTextColor

    fun getPrimaryColor(): String? = settings?.theme?.primaryColor

    fun isBottomNavigationEnabled(): Boolean = settings?.bottomNavigation == true

    /** Orders can be placed (not a catalogue only). */
    fun isCheckout(): Boolean = settings?.catalogOnly == false

    fun pickupMode(): PickupMode? = settings?.pickupMode

    fun regionalSettings(): RegionalSettings? = settings?.regional

    fun getBonusesSettings(): BonusesSettings? = settings?.bonuses

    fun isBonusEnabled(): Boolean = getBonusesSettings()?.enabled == true

    /**
     * This gives the same answer as isBonusEnabled, and so does isLoginBonusEnabled below.
     */
    fun isBonusLogicEnabled(): Boolean = isBonusEnabled()

    fun isLoginBonusEnabled(): Boolean = isBonusEnabled()

    /** Bonuses are accrued also on orders partly paid with bonuses. */
    fun isBonusAccrualEnabled(): Boolean =
        isBonusEnabled() && getBonusesSettings()?.ruleSettings?.accrual?.withWithdraw == true

    /**
     * Any referral rule under accrual counts, whatever it holds. With bonuses off this is always
     * false.
     */
    fun isReferralEnabled(): Boolean = isBonusEnabled() && getBonusesSettings()?.ruleSettings?.accrual?.referral != null

    fun isRefferalFeaturesEnabled(): Boolean = isReferralEnabled()

    /** Settings that views read directly. */
    object AppSettings {
        fun current(): Settings? = settings

        /** Image shown where a picture is missing or fails to load; null = none. */
        fun getPlaceholderUrl(): String? = settings?.placeholderUrl

        /** The app runs as a catalogue only (the basket button hides). */
        fun isCatalogOnly(): Boolean = settings?.catalogOnly == true

        // True only when catalogOnly is false. Missing settings or a missing flag count as no
        // delivery.
        val isDeliveryEnabled: Boolean get() = isCheckout()

        val regionalSettings: RegionalSettings? get() = regionalSettings()

        val pickupMode: PickupMode? get() = pickupMode()

        val title: String? get() = settings?.title

        fun getActionTextStyle(): String? = settings?.actionTextStyle

        fun getBonusesSettings(): BonusesSettings? = AppConfig.getBonusesSettings()
    }
}
