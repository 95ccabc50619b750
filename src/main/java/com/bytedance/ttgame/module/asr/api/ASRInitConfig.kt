package com.bytedance.ttgame.module.asr.api

import android.app.Activity

import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener

/**
 * playMode and playVoiceListener are handed on to the voice message service.
 */
class ASRInitConfig(
    val activity: Activity,
    val initListener: ISpeechRecognitionListener?,
    val playMode: Int = 0,
    val playVoiceListener: IPlayVoiceListener? = null
)
