package com.pelmerex.expressextension4868.Utils

import android.content.Context
import android.os.Build

import com.pelmerex.expressextension4868.Utilsimport.AppController

/**
 * Collects device facts under names and saves them to the "APPLICATION_PREFRENCE" preferences,
 * which SplashScreenActivity empties on every launch before collecting. The companion reads single
 * facts for request models.
 */
class AndroidDeviceInfo {

    private val deviceInfo = LinkedHashMap<String, String?>()

    /**
     * A later value under the same key replaces the earlier one.
     */
    fun addDeviceInfo(key: String, value: String?) {
        deviceInfo[key] = value
    }

    /**
     * Writes every collected pair; nothing is written before AppController has started.
     */
    fun saveAndroidDeviceInfo() {
        val app = AppController.instance ?: return
        val editor = app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
        for ((key, value) in deviceInfo) editor.putString(key, value)
        editor.apply()
    }

    companion object {

        private const val PREFERENCE_NAME = "APPLICATION_PREFRENCE"

        @JvmStatic
        fun getDeviceManufacturer(): String? = Build.MANUFACTURER

        /**
         * The context is not needed for the model name; callers pass theirs.
         */
        @JvmStatic
        fun getDeviceModel(mContext: Context?): String? = Build.MODEL

        @JvmStatic
        fun getDeviceOsVersion(): String? = Build.VERSION.RELEASE

        /**
         * The name a user would know the device by: manufacturer and model, e.g. "Google Pixel 7",
         * or the model alone when it already starts with the manufacturer.
         */
        @JvmStatic
        fun getDeviceName(): String {
            val manufacturer = Utils.validateString(Build.MANUFACTURER)
            val model = Utils.validateString(Build.MODEL)
            val name = if (model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model"
            return name.trim().replaceFirstChar { it.uppercaseChar() }
        }
    }
}
