package com.norneno.data.dto.bonuses

import java.util.Date

/** One bonus operation of a client: accrued sum, spent part, when it becomes available and expires. */
data class BonusReport(
    val id: String = "",
    val date: Date? = null,
    val sum: Double = 0.0,
    val sumExpended: Double = 0.0,
    /** REGISTRATION, ORDER, WITHDRAW or REFERRAL. */
    val type: String? = null,
    val description: String? = null,
    val dateExpire: Date? = null,
    val dateAvailable: Date? = null
)
