package com.norneno.domain

import android.app.Application
import com.norneno.domain.di.component.AppComponent

/** The application: the one place the app's shared objects hang from. */
class App : Application() {
    companion object {
        private lateinit var app: App

        /**
         * app is lateinit, so calling this before onCreate throws.
         */
        fun instance(): App = app
    }

    /**
     * Made on first use, not when the application is constructed.
     */
    private val component by lazy { AppComponent() }

    fun appComponent(): AppComponent = component

    override fun onCreate() {
        super.onCreate()
        app = this
    }
}
