package com.norneno.data.dto.about

import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.delivery.TimePeriod

/** The shop's contacts page: about text, social networks, phone, working hours and pickup points. */
data class About(
    val socialNetwork: SocialNetwork? = null,
    /** HTML; its leading style rule ends at the first '}'. */
    val information: String? = null,
    val phone: String? = null,
    val days: List<TimePeriod>? = null,
    val pickupAddresses: List<PickupAddress>? = null
)

/** The shop's social networks: network name to link. */
data class SocialNetwork(val socialNetworks: Map<String, String>? = null)
