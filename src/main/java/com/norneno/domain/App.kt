package com.norneno.domain

import android.app.Application

/** The application: the one place the app's shared objects hang from. */
class App : Application() {
    companion object {
        private lateinit var app: App

        fun instance(): App = app
    }

    override fun onCreate() {
        super.onCreate()
        app = this
    }
}
