/*
 * Wraps a speech-recognition engine behind ISpeechRecognitionService and links it to voice upload
 * and playback. init checks the OS level, sets up settings, attaches the engine callbacks and asks
 * for permissions. Once permission is granted, prepare builds the voice message service and
 * requests settings, and the settings listener then calls initEngine. The engine's ready callback
 * sets initSuccess, which gates recording and unInit. Each final result is uploaded and reported
 * with the returned voice id.
 */
package com.bytedance.ttgame.module.asr

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build

import com.bytedance.news.common.settings.IndividualManager
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.ttgame.framework.module.spi.ServiceManager
import com.bytedance.ttgame.module.asr.api.ASRInitConfig
import com.bytedance.ttgame.module.asr.api.ASRResult
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionListener
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionService
import com.bytedance.ttgame.module.asr.entity.RecognitionResult
import com.bytedance.ttgame.module.rtc.api.IRtcService
import com.bytedance.ttgame.module.voice.VoiceMessageService
import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig
import com.google.gson.Gson

import audio.main.SettingsChangeListener
import audio.optional.voice.AsrEngine
import audio.optional.voice.AudioOccupyChecker

import java.util.concurrent.TimeUnit

import org.json.JSONException

import timber.log.Timber

/**
 * 语音转文本SDK封装
 */
class SpeechRecognitionService : ISpeechRecognitionService {

    /**
     * Set only by the engine's ready callback, so record calls made before the engine reports
     * ready get -10002.
     */
    private var initSuccess = false

    // 识别结果监听器
    private var mListener: ISpeechRecognitionListener? = null

    // 语音封装分服务
    private var voiceMessageService: VoiceMessageService? = null

    // ASR引擎识别结果保存路径
    private var savePath: String? = null

    private val mGson = Gson()

    /**
     * Passed to the RTC microphone calls made by the record methods and unInit.
     */
    private var mContext: Activity? = null

    override fun init(initConfig: ASRInitConfig) {
        mContext = initConfig.activity
        this.mListener = initConfig.initListener

        // The listener and activity are already stored, so the listener can get -10001 below API
        // 21; nothing else is set up and initSuccess stays false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mListener?.initFiled(-10001, "Current system version is not supported")
            return
        }

        // Must run before prepare, which registers a listener and requests updates on the same
        // settings manager.
        initSettings(initConfig.activity)
        // Attached before permissions are requested, so both callbacks are in place by the time
        // the settings listener calls initEngine.
        attachEngineCallbacks()
        VoicePermissionUtil.requestPermissions(
            initConfig.activity,
            arrayOf(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE)) { granted, permission ->
            if (granted) {
                prepare(initConfig)
            } else {
                // prepare is skipped here, so the engine is never initialised and the record calls
                // keep failing.
                mListener?.initFiled(-10001,
                    String.format("doesn't grant %s permission", permission))
            }
        }
    }

    override fun startRecord() {

        if (!initSuccess) {
            mListener?.engineError(-10002, "Uninitialized Engine")
            return
        }

        // Runs after the init check, so an uninitialised engine reports -10002 even when the
        // microphone is busy.
        if (!AudioOccupyChecker.isMicrophoneAvailable()) {
            mListener?.engineError(-10003, "Audio be occupy")
            return
        }
        val rtcService = ServiceManager.get().getService(IRtcService::class.java)

        // The RTC service gets true here and false in stop, cancel and unInit, so the setting is
        // switched back whenever recording ends or the engine is released.
        rtcService.disableMicrophone(mContext, true)

        AsrEngine.instance.startRecording()
    }

    override fun stopRecord() {

        if (!initSuccess) {
            mListener?.engineError(-10002, "Uninitialized Engine")
            return
        }

        val rtcService = ServiceManager.get().getService(IRtcService::class.java)
        rtcService.disableMicrophone(mContext, false)

        AsrEngine.instance.stopRecording()

    }

    override fun cancelRecord() {

        if (!initSuccess) {
            mListener?.engineError(-10002, "Uninitialized Engine")
            return
        }

        val rtcService = ServiceManager.get().getService(IRtcService::class.java)
        rtcService.disableMicrophone(mContext, false)

        AsrEngine.instance.cancelRecording()
    }

    override fun unInit() {
        if (!initSuccess) {
            mListener?.engineError(-10002, "Uninitialized Engine")
            return
        }

        val rtcService = ServiceManager.get().getService(IRtcService::class.java)
        rtcService.disableMicrophone(mContext, false)

        AsrEngine.instance.releaseEngine()

        // Removing the listener keeps later settings updates from calling initEngine on the
        // released engine.
        IndividualManager.obtainManager(SETTINGS_ID)
            .unregisterListener(mSettingsUpdateListener)
    }

    override fun playVoice(voiceIds: List<String>) {
        voiceMessageService?.play(voiceIds)
    }

    override fun stopVoice() {
        voiceMessageService?.stop()
    }

    /**
     * 进行回调
     */
    private fun attachEngineCallbacks() {

        // The status is stored as it arrives, so a later false blocks record calls again.
        AsrEngine.instance.readyCallback = { status ->
            initSuccess = status
        }

        AsrEngine.instance.resultCallback = { voiceTime, result ->
            uploadVoice(voiceTime, result)
        }
    }

    /**
     * 识别引擎的其他准备工作
     */
    private fun prepare(initConfig: ASRInitConfig) {

        // Must be set before the settings listener is registered, because onSettingsUpdate reads
        // it with !!.
        savePath = getSavePath(initConfig.activity)

        // 开启语音服务
        val config = VoiceMessageConfig.Builder()
            .setVoiceStorePath(savePath)
            .setExpireTime(5, TimeUnit.MINUTES)
            .setPlayMode(initConfig.playMode)
            .setPlayVoiceListener(initConfig.playVoiceListener)
            .build()

        voiceMessageService = VoiceMessageService()
        voiceMessageService?.initWithConfig(initConfig.activity, config)

        // 注册监听器
        IndividualManager.obtainManager(SETTINGS_ID)
            .registerListener(mSettingsUpdateListener, true)
        // The settings that come back reach mSettingsUpdateListener, which is what initialises the
        // engine.
        IndividualManager.obtainManager(SETTINGS_ID).updateSettings(true)
    }

    /**
     * 监听app_settings配置项
     */
    private val mSettingsUpdateListener = object : SettingsChangeListener() {
        override fun onSettingsUpdate(settings: SettingsData) {
            try {
                // A JSONException from reading this config becomes init failure -10009 instead of
                // an engine init.
                val config = settings.appSettings.getString(SETTINGS_ID)
                // Every settings update calls initEngine again with the latest config string and
                // the current listener.
                AsrEngine.instance.initEngine(savePath!!, config, mListener)
            } catch (e: JSONException) {
                Timber.tag(TAG).d(e)
                mListener?.initFiled(
                    -10009,
                    "Init Engine Failed,Get Settings Config Failed"
                )
                return
            }

        }
    }

    /**
     * 初始化Settings
     */
    private fun initSettings(context: Context) {
        // settings的初始化
        IndividualManager.obtainManager(SETTINGS_ID).init(SettingsConfigProvider(context))
    }

    /**
     * 上云
     */
    private fun uploadVoice(voiceTime: Long, result: RecognitionResult?) {
        // A null result is reported as -10004 without an ASRResult, and nothing is uploaded.
        if (result == null) {
            mListener?.finalResultFailed(
                null,
                -10004,
                "Recognition result failed, reason is jsonFormatException"
            )
            return
        }

        // Only the first entry's text is used; an empty list gives empty text, but the voice is
        // still uploaded.
        val ret: String = if (result.result.isNotEmpty()) {
            result.result[0].text
        } else {
            ""
        }

        // For reqid abc, the voice is uploaded as rec_abc.
        val voiceName = "rec_${result.reqid}"
        voiceMessageService?.uploadVoice(voiceName, object : IUploadVoiceListener {
            override fun onUploadSuccess(voiceId: String) {
                // Set before serialising, so the JSON passed on success carries the voice time.
                result.voiceTime = voiceTime
                mListener?.finalResultSuccess(ASRResult(ret, voiceId, voiceTime, mGson.toJson(result)))
            }

            override fun onError(errorCode: Int, errorDescription: String) {
                // The failure result keeps the text and JSON but has no voice id and a voice time
                // of 0.
                val asrResult = ASRResult(ret, null, 0, mGson.toJson(result))
                mListener?.finalResultFailed(asrResult, errorCode, errorDescription)
            }
        })
    }

    private fun getSavePath(ctx: Context): String {
        // A null directory makes this return an empty string.
        val targetFile = ctx.getExternalFilesDir(DIR_NAME)
        if (targetFile == null) {
            return ""
        }
        if (!targetFile.exists()) {
            try {
                // The return value of mkdir is not checked, so the path is returned whether or not
                // the directory was created.
                targetFile.mkdir()
            } catch (ex: Exception) {
                Timber.tag(TAG).e(ex.toString())
            }
        }
        return targetFile.absolutePath
    }

    companion object {
        const val TAG = "SpeechRecognitionService"
        /**
         * Serves both as the settings manager id and as the appSettings key for the engine config.
         */
        const val SETTINGS_ID = "gsdk_asr_cluster"
        private const val DIR_NAME = "ASR"
    }

}
