package com.norneno.presentation.feature.bonus.view

import com.norneno.data.ws.response.ClientBonusesResponse

/** The bonus operations list (BonusViewImpl): asks its listeners for the first page and each next one. */
interface BonusView {
    fun refreshItems(showProgress: Boolean, loadCache: Boolean, clearCache: Boolean)
    fun showProgress()
    fun hideProgress()
    fun updateEmptyState()
    fun isListEmpty(): Boolean
    fun setFirstItemsRequestListener(requestFirstItems: (currentCount: Int, showProgress: Boolean, loadCache: Boolean, clearCache: Boolean) -> Unit)
    /**
     * lastId is the id of the last operation shown; the listener loads the page after it.
     */
    fun setMoreItemsRequestListener(requestMoreItems: (currentCount: Int, lastId: String) -> Unit)
    fun showBonuses(result: ClientBonusesResponse?)
    fun appendBonuses(result: ClientBonusesResponse?)
}
