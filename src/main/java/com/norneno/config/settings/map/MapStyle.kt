package com.norneno.config.settings.map

/** The maps' style (Google Maps style JSON): places of interest and transit are left out so the shop's points stand out. */
fun mapStyle(): String =
    """[{"featureType":"poi","stylers":[{"visibility":"off"}]},{"featureType":"transit","stylers":[{"visibility":"off"}]}]"""
