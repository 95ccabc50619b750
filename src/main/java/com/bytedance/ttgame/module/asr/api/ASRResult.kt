package com.bytedance.ttgame.module.asr.api

/**
 * voiceId is null and voiceTime 0 when the voice was not uploaded; json is the engine's result.
 */
class ASRResult(val text: String?, val voiceId: String?, val voiceTime: Long, val json: String?)
