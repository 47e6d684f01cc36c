package app.core.data.config

import com.norneno.data.dto.settings.Currency
import com.norneno.data.dto.settings.District

/** The district, currency and phone format the settings give. */
object CurrencyConfig {
    fun getCurrency(): Currency? = AppConfig.AppSettings.current()?.currency

    /** The rule forms are validated by: the currency's phone format when phones are checked, else none. */
    fun getValidationRule(checkPhone: Boolean): Currency? = if (checkPhone) getCurrency() else null

    fun symbol(): String = getCurrency()?.symbol.orEmpty()

    fun getDistrict(): District? = AppConfig.AppSettings.current()?.district

    /**
     * True unless the district says false, so missing settings or a missing district keep the main
     * features on.
     */
    fun isSupportMainFeatures(): Boolean = getDistrict()?.supportMainFeatures != false
}
