/*
 * Drives BonusView by answering its two request listeners. The first page is fetched with a null
 * lastId, and each further page with the id of the last operation shown. Both paths end in load,
 * which sends ClientBonusesRequest and then, depending on whether lastId was null, either replaces
 * the list or extends it. bonusView is cleared in onDestroyView, so late responses no longer touch
 * the list, but an error dialog still opens.
 */
package com.norneno.presentation.feature.bonus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.norneno.data.ws.response.ClientBonusesResponse
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.request.ClientBonusesRequest
import com.norneno.presentation.feature.bonus.view.BonusView

/** The client's bonus operations (BonusViewImpl), a page after the last one shown's id at a time. */
class BonusesFragment : BaseFragment() {
    private var bonusView: BonusView? = null

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.view_bonuses, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bonusView = (view as BonusView).also {
            // Only showProgress is used; the count and the cache flags do not reach the request.
            it.setFirstItemsRequestListener { _, showProgress, _, _ -> load(null, showProgress) }
            // Later pages are loaded without the full progress.
            it.setMoreItemsRequestListener { _, lastId -> load(lastId, false) }
            it.refreshItems(showProgress = true, loadCache = true, clearCache = false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        bonusView = null
    }

    /** The first page when lastId is null, else the page after it. */
    private fun load(lastId: String?, showProgress: Boolean) {
        val handler = DefaultResponseHandler<ClientBonusesResponse>()
        handler.onSuccess { page ->
            bonusView?.run {
                // A null lastId means the list starts over.
                if (lastId == null) showBonuses(page) else appendBonuses(page)
                hideProgress()
                updateEmptyState()
            }
        }
        // Progress is hidden and the empty state updated on failure as well, so a failed page
        // leaves the list in its settled state.
        handler.onError {
            bonusView?.run {
                hideProgress()
                updateEmptyState()
            }
            showDialog(it.message.orEmpty()) {}
        }
        // Progress is shown only when requested, which for the first page depends on the view's
        // request.
        if (showProgress) bonusView?.showProgress()
        norneNoController().executeRequest(ClientBonusesRequest(lastId), handler)
    }
}
