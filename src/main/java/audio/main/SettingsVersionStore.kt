package audio.main

import android.content.Context

/**
 * For each settings storage: the version of the code that last read the cache, and the token of
 * the settings last stored.
 */
class SettingsVersionStore private constructor(private val context: Context) {
    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * Reads 0 until setVersion has been called for this storage.
     */
    fun getVersion(storageKey: String): Int = preferences.getInt(storageKey + "_version", 0)

    fun setVersion(storageKey: String, version: Int) {
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once.
        preferences.edit().putInt(storageKey + "_version", version).apply()
    }

    fun saveToken(storageKey: String, token: String?) {
        preferences.edit().putString(storageKey + "_token", token).apply()
    }

    /**
     * An update is due when the cache holds settings under another token than the one last stored.
     */
    fun needsUpdate(storageKey: String, settingsKey: String): Boolean {
        // The cache token is read under settingsKey, while the stored token lives under
        // storageKey.
        val token = SettingsDataCache.getInstance(context).getToken(settingsKey)
        // A null cache token is never due. For example, cache t2 with stored t1 is due, cache t2
        // with stored t2 is not, and cache t1 with nothing stored is due.
        return token != null && token != preferences.getString(storageKey + "_token", null)
    }

    companion object {
        const val NAME = "settings_version_store"

        @JvmStatic
        fun getInstance(context: Context?): SettingsVersionStore = SettingsVersionStore(context!!.applicationContext)
    }
}
