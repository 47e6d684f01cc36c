package com.norneno.presentation.base.view.holder.diff

/** Where a row stands in its group of rows. */
enum class DiffPositionType { SINGLE, FIRST, MIDDLE, LAST }
