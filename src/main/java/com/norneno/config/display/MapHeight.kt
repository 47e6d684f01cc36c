package com.norneno.config.display

/** A map over a list takes this part of the display's height: a third. */
fun mapHeightDivider() = 3
