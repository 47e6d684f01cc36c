package com.norneno.presentation.feature.about.view

import androidx.lifecycle.LifecycleObserver
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.delivery.TimePeriod

/**
 * The contacts screen: phone, pickup points with their map, working hours, social networks and about text.
 * It observes its owner's lifecycle so that the map follows it.
 */
interface AboutView : LifecycleObserver {
    fun setOnRefreshListener(listener: () -> Unit)

    /**
     * ContactsFragment passes phone, days and pickupAddresses from the same About.
     */
    fun showAbout(about: About, phone: String?, days: List<TimePeriod>?, pickupAddresses: List<PickupAddress>?)

    fun showLoading()

    fun showPickupAddresses(addresses: List<PickupAddress>?)

    fun scrollToSchedule()

    fun hideLoading()
}
