package com.norneno.domain.payment

import com.norneno.stub.pay.GooglePay

/** Whether Google Pay can pay on this device (asked of the Google Pay stand-in, stubs/). */
object GooglePayConfig {
    /**
     * Asked anew on each call; the answer is not cached.
     */
    fun isAvailable(): Boolean = GooglePay.isReadyToPay()
}
