package com.norneno.domain.di.component

import app.core.presentation.base.fragment.BaseFragment
import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.Router
import com.norneno.domain.Basket
import com.norneno.domain.controller.NorneNoController
import com.norneno.presentation.feature.main.activity.MainActivity

/** The app's shared objects, made once by App; each inject(x) fills x's @Inject fields. */
class AppComponent {
    val norneNoController = NorneNoController()
    val basket = Basket()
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
}
