// Stand-in for Google Pay (a payment service, not rebuilt): it answers that Google Pay is not ready on this
// device, so the checkout does not offer it.
package com.norneno.stub.pay

object GooglePay {
    fun isReadyToPay(): Boolean = false
}
