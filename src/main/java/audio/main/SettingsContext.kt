package audio.main

import android.content.Context

/**
 * The context the settings classes work in, set by whoever sets them up.
 */
object SettingsContext {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun setContext(context: Context?) {
        // Only the application context is kept, so a passed activity is never held; null clears
        // it.
        this.context = context?.applicationContext
    }
}
