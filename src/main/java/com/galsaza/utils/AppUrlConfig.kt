package com.galsaza.utils

import com.zalsabex.SkinResources

/**
 * Web page addresses the app is configured with, by key: a setting of that name (system
 * property) where there is one, else the app's string of that name.
 */
class AppUrlConfig private constructor() {

    fun getValue(key: String): String = System.getProperty(key) ?: SkinResources.getString(key)

    companion object {
        private val instance = AppUrlConfig()

        fun getInstance(): AppUrlConfig = instance
    }
}
