package com.norneno.domain.managers

import androidx.annotation.DrawableRes
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.settings.Settings

/** The icon of a bonus operation by its type: a withdrawal or an accrual. */
object BonusIconProvider {
    /**
     * Only the exact type "WITHDRAW" gets the withdrawal icon; null or any other type shows the
     * accrual icon.
     */
    @DrawableRes
    fun iconFor(type: String?, @Suppress("UNUSED_PARAMETER") settings: Settings?): Int =
        if (type == "WITHDRAW") R.drawable.ic_bonus_withdraw else R.drawable.ic_bonus_accrual
}
