/*
 * Screen for the bonus history: a toolbar, swipe refresh, a staggered grid of BonusesAdapter
 * items, a progress view and an empty view. It fetches no data itself. refreshItems and the
 * adapter's last-bonus callback call listeners set by the caller, and the caller answers with
 * showBonuses to replace the list or appendBonuses to add a page. A listener that is still null
 * drops the request. onFinishInflate wires the views and adapter, so it must run before the other
 * methods use them.
 */
package com.norneno.presentation.feature.bonus.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.ws.response.ClientBonusesResponse
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import shared.app.common.analytics.Analytics
import app.core.extensions.AdapterUtils
import app.core.extensions.CollectionUtils
import app.core.extensions.getPrimaryColor
import app.core.extensions.hide
import app.core.extensions.setVisible
import app.core.extensions.show
import app.core.ui.feature.bonus.BonusesAdapter
import kotlinx.android.synthetic.main.view_bonuses.view.*

class BonusViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), BonusView {

    private val bonusesAdapter: BonusesAdapter by lazy { BonusesAdapter() }

    // First-page request: item count before the refresh, whether the full-screen progress is
    // shown, whether cache may be read, and whether it should be cleared.
    private var firstItemsRequestListener: ((currentCount: Int,
                                             showProgress: Boolean,
                                             loadCache: Boolean,
                                             clearCache: Boolean) -> Unit)? = null
    // Next-page request: current item count and the id of the last bonus shown, used as the paging
    // cursor.
    private var moreItemsRequestListener: ((currentCount: Int, lastId: String) -> Unit)? = null

    // Kept so the span count can be recomputed on configuration change; null until inflation.
    private var layoutManager: FSStaggeredGridLayoutManager? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        layoutManager?.updateSpanCount()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        bonusesToolbar.let {
            it.setTitle(R.string.bonus_history)
            // Goes back only when the toolbar's context is an Activity; otherwise the click does
            // nothing.
            it.setNavigationClickListener { view -> (view.context as? Activity)?.onBackPressed() }
        }

        bonusesRefresh.let {
            it.setColorSchemeColors(context.getPrimaryColor())
            // Pull-to-refresh keeps the list visible, skips cache, and asks for the cache to be
            // cleared.
            it.setOnRefreshListener { refreshItems(showProgress = false, loadCache = false, clearCache = true) }
        }

        layoutManager = FSStaggeredGridLayoutManager(context, StaggeredGridLayoutManager.VERTICAL)
        bonusesRecycler.let {
            it.layoutManager = layoutManager
            it.adapter = bonusesAdapter
        }

        // The adapter reports its last bonus, which drives loading of the next page.
        bonusesAdapter.lastBonusListener = {
            dispatchLastBonus(it)
        }
    }

    override fun refreshItems(showProgress: Boolean, loadCache: Boolean, clearCache: Boolean) {
        Analytics.track()

        // The count is read before the reset so the listener sees how many items were shown.
        val currentCount = bonusesAdapter.currentCount()
        bonusesAdapter.isLoadingMore = false
        // The list is hidden while the full progress view loads, and stays visible for a
        // pull-to-refresh.
        bonusesRecycler.setVisible(!showProgress)
        firstItemsRequestListener?.invoke(currentCount, showProgress, loadCache, clearCache)
    }

    override fun showProgress() {
        bonusesProgressView.show()
    }

    override fun hideProgress() {
        bonusesProgressView.hide()
    }

    override fun updateEmptyState() {
        // Only shows the empty view and never hides it; showBonuses hides it when data arrives.
        if (AdapterUtils.isEmpty(bonusesAdapter)) {
            bonusesEmpty.show()
        }
        // Stops the refresh spinner even when the list is not empty.
        bonusesRefresh.isRefreshing = false
    }

    override fun isListEmpty() = bonusesAdapter.items.isEmpty()

    override fun setFirstItemsRequestListener(requestFirstItems: (currentCount: Int,
                                                                  showProgress: Boolean,
                                                                  loadCache: Boolean,
                                                                  clearCache: Boolean) -> Unit) {
        this.firstItemsRequestListener = requestFirstItems
    }

    override fun setMoreItemsRequestListener(requestMoreItems: (currentCount: Int, lastId: String) -> Unit) {
        this.moreItemsRequestListener = requestMoreItems
    }

    override fun showBonuses(result: ClientBonusesResponse?) {
        val items = result?.data

        // The empty view and the list always take opposite visibility for the same items.
        bonusesEmpty.setVisible(CollectionUtils.isEmpty(items))
        bonusesRecycler.setVisible(!CollectionUtils.isEmpty(items))
        updateList(result)
    }

    override fun appendBonuses(result: ClientBonusesResponse?) {
        // Appending a page leaves the empty view and the refresh spinner as they are.
        bonusesAdapter.appendItems(result?.data)
    }

    private fun updateList(bonusResponse: ClientBonusesResponse?) {
        bonusesRefresh.isRefreshing = false
        bonusesAdapter.replaceItems(bonusResponse?.data)
    }

    private fun dispatchLastBonus(bonusReport: BonusReport?) {
        // A null last bonus sends no request; otherwise its id and the current count go to the
        // next-page listener.
        if (bonusReport != null) {
            val currentCount = bonusesAdapter.currentCount()
            moreItemsRequestListener?.invoke(currentCount, bonusReport.id)
        }
    }
}
