package com.norneno.domain.managers

import app.core.data.config.CurrencyConfig
import com.norneno.data.dto.history.HistoryOffer
import com.norneno.data.dto.history.HistoryOfferType
import java.util.Locale

/** Texts of the offers on order lines. */
class OfferFormatter {
    companion object {
        /** "Name: -amount" for a discount offer on count pieces; null for other offers. */
        fun getOfferText(offer: HistoryOffer, count: Int): String? {
            // A missing amount gives null even for a discount offer.
            val amount = offer.amount?.times(count) ?: return null
            if (offer.type != HistoryOfferType.DISCOUNT) return null
            // Whole sums print without decimals, others with two in US format: 3 × 50.0 gives
            // "150", 3 × 1.5 gives "4.50".
            val text = if (amount % 1.0 == 0.0) amount.toLong().toString() else String.format(Locale.US, "%.2f", amount)
            return "${offer.name.orEmpty()}: -$text ${CurrencyConfig.symbol()}".trim()
        }
    }
}
