/*
 * Shows the injected Basket in a RecyclerView through BasketAdapter. A listener on the basket
 * keeps the empty text, the list and the checkout button in step with it for as long as the view
 * exists. Promo codes entered in the adapter's footer come back here through PromoCodeListener,
 * are checked with PromoCodeRequest and are applied to the basket only when accepted. The checkout
 * button picks its screen from the session's sign-in state at the moment of the tap.
 */
package com.norneno.presentation.feature.basket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.data.session.AuthState
import app.core.extensions.ResourceUtils
import app.core.extensions.setVisible
import app.core.presentation.base.fragment.BaseFragment
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.PromoCode
import com.norneno.domain.Basket
import com.norneno.domain.base.handler.DefaultResponseHandler
import com.norneno.domain.controller.extensions.executeRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.request.PromoCodeRequest
import com.norneno.presentation.base.navigation.ProfileScreens
import com.norneno.presentation.base.view.ProgressView2
import com.norneno.presentation.feature.basket.view.BasketAdapter
import javax.inject.Inject

/**
 * The basket: its lines and footer (BasketAdapter), promo codes checked by the server, and the button
 * to checkout, which opens sign-in first when nobody is signed in.
 */
class BasketFragment : BaseFragment(), BasketAdapter.PromoCodeListener {
    /**
     * This is the same instance the adapter reads and changes, so a count changed in a row reaches
     * this fragment's listener as well.
     */
    @Inject
    lateinit var basket: Basket

    private lateinit var recycler: RecyclerView
    /**
     * Kept in a field so that onDestroyView removes the same lambda instance that was added.
     */
    private val basketListener: (Basket) -> Unit = { showEmpty() }

    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_basket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.basket_toolbar))
        recycler = view.findViewById(R.id.basket_recycler)
        recycler.layoutManager = LinearLayoutManager(view.context)
        recycler.adapter = BasketAdapter(basket, this)
        view.findViewById<View>(R.id.basket_checkout).setOnClickListener {
            // Read on each tap rather than once, so after signing in on the profile screen the
            // next tap goes to checkout.
            val screen = if (AuthState.isAuthorized()) ProfileScreens.checkout() else ProfileScreens.profile()
            ResourceUtils.router.navigateTo(screen, false)
        }
        // Added only after recycler is set, since showEmpty uses it.
        basket.addListener(basketListener)
        // Sets visibility for the basket as it is now, before any change arrives.
        showEmpty()
    }

    /** An empty basket shows its text instead of the list and the checkout button. */
    private fun showEmpty() {
        // The listener is removed in onDestroyView, so a view exists whenever this runs.
        val view = requireView()
        view.findViewById<View>(R.id.basket_empty).setVisible(basket.isEmpty())
        recycler.setVisible(!basket.isEmpty())
        view.findViewById<View>(R.id.basket_checkout).setVisible(!basket.isEmpty())
    }

    override fun applyPromoCode(code: String, progressView: ProgressView2) {
        val handler = DefaultResponseHandler<PromoCode>()
        handler.attachView(progressView)
        // The code reaches the basket only after the server accepts it; on error the basket stays
        // as it was.
        handler.onSuccess { basket.applyPromoCode(it) }
        handler.onError { showDialog(it.message.orEmpty()) {} }
        norneNoController().executeRequest(PromoCodeRequest(code), handler)
    }

    override fun onDestroyView() {
        // Removed before super so that showEmpty cannot run during teardown. Clearing the adapter
        // makes RecyclerView call onDetachedFromRecyclerView, which removes the adapter's own
        // basket listener.
        basket.removeListener(basketListener)
        recycler.adapter = null
        super.onDestroyView()
    }
}
