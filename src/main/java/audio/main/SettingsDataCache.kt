package audio.main

import android.content.Context

import com.bytedance.news.common.settings.api.SettingsData

import org.json.JSONObject

/**
 * The last settings fetched for each settings key, with their token: "<key>" holds the app
 * settings JSON and "<key>_token" the token.
 */
class SettingsDataCache private constructor(context: Context) {
    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getSettingsData(key: String): SettingsData? {
        // No stored JSON for the key gives null, not an empty SettingsData.
        val json = preferences.getString(key, null) ?: return null
        // A stored string that is not valid JSON makes JSONObject throw here. The token may be
        // null.
        return SettingsData(JSONObject(json), getToken(key))
    }

    fun getToken(key: String): String? = preferences.getString(key + "_token", null)

    companion object {
        const val NAME = "settings_data_cache"

        @JvmStatic
        fun getInstance(context: Context?): SettingsDataCache = SettingsDataCache(context!!.applicationContext)
    }
}
