/*
 * Backs ASRSettings with a SettingsStorage. getASRCluster reads the stored cluster string.
 * updateSettings copies the cluster from a SettingsData payload into storage and then saves the
 * payload's token in the version store.
 */
package com.bytedance.ttgame.module.asr.settings

import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.services.apm.api.IEnsure
import com.bytedance.ttgame.framework.module.spi.ServiceManager
import com.google.gson.Gson

import audio.main.ExposedManager
import audio.main.InstanceCreator
import audio.main.SettingsContext
import audio.main.SettingsDataCache
import audio.main.SettingsStorage
import audio.main.SettingsVersionStore

import java.util.concurrent.ConcurrentHashMap

class `ASRSettings$$Impl`(private var mStorage: SettingsStorage?) : ASRSettings {
    private val mStickySettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mTransientSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mCachedSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mExposedManager = ExposedManager.getInstance(SettingsContext.getContext())
    private val iEnsure = ServiceManager.get().getService(IEnsure::class.java)

    private val mInstanceCreator = object : InstanceCreator {
        override fun <T : Any?> create(c: Class<T>?): T? = null
    }

    override fun getASRCluster():String {
        // A null storage or an absent key both yield an empty string rather than reading a missing
        // entry.
        return if (mStorage?.contains(ASRSettings.KEY) == true){
            mStorage!!.getString(ASRSettings.KEY)
        }else{
            ""
        }
    }

    /**
     * With null input, data is read from the cache only if the stored VERSION differs (it is then
     * recorded) or the version store reports an update for KEY. Otherwise the method
     * returns with nothing changed.
     */
    fun updateSettings(settingsData: SettingsData?) {
        // Shadowed as a var so the null case can be replaced with data from the cache.
        var settingsData = settingsData
        val versionStore = SettingsVersionStore.getInstance(SettingsContext.getContext())
        if (settingsData == null) {
            if (VERSION != versionStore.getVersion("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings")) {
                // The new version is recorded before loading, so later null calls with an
                // unchanged VERSION take the needsUpdate branch instead.
                versionStore.setVersion("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings", VERSION)
                val manager = SettingsDataCache.getInstance(SettingsContext.getContext())
                settingsData = manager.getSettingsData(ASRSettings.KEY)
            } else if (versionStore.needsUpdate("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings", ASRSettings.KEY)) {
                val manager = SettingsDataCache.getInstance(SettingsContext.getContext())
                settingsData = manager.getSettingsData(ASRSettings.KEY)
            }
        }
        if (settingsData == null) {
            return
        }
        // With no storage the method returns before writing anything or saving the token.
        val mStorage = this.mStorage ?: return
        val appSettingsJson = settingsData.appSettings
        // A payload without the key leaves the previously stored cluster untouched, but the token
        // is still saved below.
        if (appSettingsJson?.has(ASRSettings.KEY) == true) {
            mStorage.putString(ASRSettings.KEY,
                appSettingsJson.optString(ASRSettings.KEY))
        }
        mStorage.apply()
        versionStore.saveToken("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings",
            settingsData.token)
    }

    companion object {
        /**
         * Compared against the stored version; a stored value different from this constant forces
         * one reload from the cache.
         */
        private const val VERSION = -734164113
        private val GSON = Gson()
    }
}
