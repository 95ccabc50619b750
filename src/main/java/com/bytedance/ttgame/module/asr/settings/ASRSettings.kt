/*
 * Declares the settings contract for the ASR cluster value, kept under the Gsdk_asr storage key
 * and read by KEY through getASRCluster.
 */
package com.bytedance.ttgame.module.asr.settings

import com.bytedance.news.common.settings.api.annotation.ISettings

import audio.main.SettingGetter
import audio.main.SettingsDeclaration

@SettingsDeclaration(storageKey = "Gsdk_asr", settingsKey = ASRSettings.KEY)
interface ASRSettings : ISettings {

    @SettingGetter(key = KEY, desc = DESC, owner = OWNER)
    fun getASRCluster(): String

    companion object {
        const val KEY = "gsdk_asr_cluster"
        const val DESC = "AI-Lab语音转文字集群配置"
        const val OWNER = "jdoe"
    }
}
