package audio.main

import android.content.Context
import android.content.SharedPreferences

/**
 * Settings values in the SharedPreferences of the given name; writes wait for apply().
 */
class SettingsStorage(context: Context, name: String) {
    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * One editor is shared by all puts, and nothing reaches the file until apply() is called.
     */
    private val editor: SharedPreferences.Editor = preferences.edit()

    fun contains(key: String): Boolean = preferences.contains(key)

    /**
     * A missing key reads as "", the same as a stored empty string; use contains to tell them
     * apart.
     */
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String?) {
        // A null value removes the key once applied.
        editor.putString(key, value)
    }

    fun apply() {
        editor.apply()
    }
}
