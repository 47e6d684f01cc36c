package com.norneno.data.dto.delivery

/** One day's working hours ("10:00"-"22:00"); no hours is a day off. */
data class TimePeriod(val from: String? = null, val to: String? = null) {
    /**
     * Either end missing gives "-". Otherwise, for example, "10:00 - 22:00".
     */
    override fun toString(): String = if (from == null || to == null) "-" else "$from - $to"
}
