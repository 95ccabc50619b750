package audio.main

import com.bytedance.news.common.settings.api.SettingsData

/**
 * Told of each settings update that a manager fetched.
 */
abstract class SettingsChangeListener {
    /**
     * Implementations get the fetched SettingsData, which holds the app settings JSON and its
     * token.
     */
    abstract fun onSettingsUpdate(settings: SettingsData)
}
