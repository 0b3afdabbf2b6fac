/*
 * Keeps the running Application in a static property, assigned in onCreate, and installs MultiDex
 * before the base context is attached.
 */
package com.pelmerex.expressextension4868.Utilsimport

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

class AppController : Application() {

    companion object {

        @get:Synchronized
        var instance: AppController? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // instance stays null until this line runs.
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        MultiDex.install(base)
        super.attachBaseContext(base)
    }
}
