package app.common

import com.NorneNo.KazanKamin.R

/** Ids of the views BottomPicker and SearchView look up in their layouts. */
object ViewIds {
    val picker_wheel get() = R.id.picker_wheel
    val picker_select get() = R.id.picker_select
    val picker_cancel get() = R.id.picker_cancel
    val search_container get() = R.id.search_container
    val search_edit get() = R.id.search_edit
    val search_close get() = R.id.search_close
    val searchDivider get() = R.id.searchDivider
}
