/*
 * Creates the shared objects once per App and hands the same instances to screens. These are one
 * controller, one Basket, an OrderManager built on that Basket, a FavoriteRepository made on first
 * use, and a Cicerone router with its navigator holder. Each inject overload sets the target's
 * fields directly. The fragment overloads first call the BaseFragment overload, so the controller
 * is set as well.
 */
package com.norneno.domain.di.component

import app.core.presentation.base.fragment.BaseFragment
import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.Router
import com.norneno.domain.App
import com.norneno.domain.Basket
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.managers.OrderManager
import com.norneno.domain.repositories.favorites.FavoriteRepository
import com.norneno.presentation.feature.basket.BasketFragment
import com.norneno.presentation.feature.history.HistoryDetailsFragment
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.MenuFragment
import com.norneno.presentation.feature.modifiers.ModifiersFragment
import com.norneno.presentation.feature.personalinfo.CheckoutFragment
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView

/** The app's shared objects, made once by App; each inject(x) fills x's @Inject fields. */
class AppComponent {
    val norneNoController = NorneNoController()
    val basket = Basket()
    /**
     * OrderManager gets this same basket, so it sees whatever the screens add.
     */
    val orderManager = OrderManager(basket)
    /**
     * Made lazily because App.instance() works only after App.onCreate has set it.
     */
    val favoriteRepository by lazy { FavoriteRepository(App.instance()) }
    private val cicerone = Cicerone.create()
    val router: Router get() = cicerone.router
    val navigatorHolder get() = cicerone.getNavigatorHolder()

    fun inject(fragment: BaseFragment) {
        fragment.controller = norneNoController
    }

    fun inject(activity: MainActivity) {
        activity.norneNoController = norneNoController
        activity.basket = basket
    }

    fun inject(fragment: MenuFragment) {
        // The cast selects the BaseFragment overload. Without it, the call would pick this same
        // overload and recurse forever.
        inject(fragment as BaseFragment)
        fragment.basket = basket
        fragment.favoriteRepository = favoriteRepository
    }

    fun inject(fragment: ModifiersFragment) {
        inject(fragment as BaseFragment)
        fragment.basket = basket
    }

    fun inject(fragment: BasketFragment) {
        inject(fragment as BaseFragment)
        fragment.basket = basket
    }

    fun inject(fragment: HistoryDetailsFragment) {
        inject(fragment as BaseFragment)
        fragment.basket = basket
    }

    fun inject(fragment: CheckoutFragment) {
        inject(fragment as BaseFragment)
        fragment.basket = basket
    }

    /**
     * Only this view receives orderManager.
     */
    fun inject(view: ProcessOrderView) {
        view.norneNoController = norneNoController
        view.basket = basket
        view.orderManager = orderManager
    }
}
