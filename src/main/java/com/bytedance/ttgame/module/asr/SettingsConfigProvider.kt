/*
 * Supplies the settings library with a lazily built config that binds the given context and the
 * ASR settings request service; each create call builds a new config.
 */
package com.bytedance.ttgame.module.asr

import android.content.Context

import com.bytedance.news.common.settings.LazyConfig
import com.bytedance.news.common.settings.SettingsConfig
import com.bytedance.ttgame.module.asr.settings.ASRSettingsRequestServiceImpl

/**
 * Settings的初始化
 */
internal class SettingsConfigProvider(private val context: Context) : LazyConfig {

    override fun create(): SettingsConfig {
        return SettingsConfig.Builder()
            .context(context)
            .requestService(ASRSettingsRequestServiceImpl())
            .build()
    }
}
