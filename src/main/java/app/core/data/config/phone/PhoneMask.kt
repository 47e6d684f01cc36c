package app.core.data.config.phone

import app.core.data.config.CurrencyConfig

/** The phone mask of a field ('#' = a digit): the forced one, else the country's from the settings. */
fun getPhoneMask(forcedMask: String?): String? = forcedMask ?: CurrencyConfig.getCurrency()?.phoneMask
