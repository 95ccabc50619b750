/*
 * Wraps one SpeechEngine for streaming speech recognition. initEngine configures and initializes a
 * native engine handle. startRecording, stopRecording and cancelRecording then send directives
 * against that handle and report success or failure to an ISpeechRecognitionListener with fixed
 * negative codes. Engine messages arrive through MessageListener, which moves them onto the main
 * thread, parses them into RecognitionResult and routes them by type to the listener; final
 * results also go to resultCallback. initEngine must run first: until then engine is null, and
 * each directive takes the failure path with a null code.
 */
package audio.optional.voice

import android.os.Handler
import android.os.Looper

import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionListener
import com.bytedance.ttgame.module.asr.entity.RecognitionResult
import com.google.gson.Gson

import timber.log.Timber

/**
 * The private constructor allows only the single instance built in Holder, which callers reach
 * through the companion's instance.
 */
class AsrEngine private constructor() {
    private var engineHandle = -1L
    private var engine: SpeechEngine? = null
    /**
     * Holds the start timestamp after a successful start, and after stopRecording the elapsed
     * milliseconds instead.
     */
    private var recordStartMillis = 0L
    /**
     * Invoked with true only when engine initialization succeeds; it is never invoked with false
     * here.
     */
    var readyCallback: ((Boolean) -> Unit)? = null
    var resultCallback: ((Long, RecognitionResult?) -> Unit)? = null
    private var listener: ISpeechRecognitionListener? = null

    private object Holder {
        val INSTANCE = AsrEngine()
    }

    companion object {
        private const val APP_ID = "YOUR_APP_ID"
        private const val WEBSOCKET_ADDRESS = "wss://speech.example"
        private const val ASR_URI = "/api/v1/asr/ws"

        /**
         * Zero is treated as success for both initEngine and every sendDirective result.
         */
        private  const val DEFAULT_CODE = 0
        val instance = Holder.INSTANCE
    }

    /**
     * 初始化引擎
     *
     * @param savePath     录音存储路径
     * @param asrCluster   资源ID
     * @param listener 识别回调
     */
    fun initEngine(
        savePath: String,
        asrCluster: String,
        listener: ISpeechRecognitionListener?
    ) {
        // Stored before the engine is rebuilt, so the init outcome below goes to the new listener.
        this.listener = listener
        // The engine being replaced is released first, so its native resources are freed.
        releaseEngine()
        engine = SpeechEngine()
        // -1L marks "no handle"; releaseEngine destroys the engine only when the handle differs
        // from it.
        engineHandle = engine?.createEngine() ?: -1L
        //设置debug等级
        engine?.setOptionString(engineHandle, "log_level", "FATAL")
        //设置录音存储路径
        engine?.setOptionString(
            engineHandle,
            "asr_rec_path",
            PathUtils.resolvePath(savePath)
        )
        //设置音频声道数
        engine?.setOptionInt(engineHandle, "channel", 1)
        //设置识别场景
        engine?.setOptionString(
            engineHandle, "engine_name",
            "asr"
        )
        //是否开启自动停止录音功能
        engine?.setOptionBoolean(
            engineHandle,
            "asr_auto_stop",
            false
        )
        // 设置在线参数
        //appID
        engine?.setOptionString(engineHandle, "appid", APP_ID)

        //asrSDK域名地址
        engine?.setOptionString(
            engineHandle, "asr_address",
            WEBSOCKET_ADDRESS
        )

        //asrSDK域名后缀URI
        engine?.setOptionString(
            engineHandle,
            "asr_uri",
            ASR_URI
        )

        //资源ID
        engine?.setOptionString(
            engineHandle, "asr_cluster",
            asrCluster
        )
        //开启音量回调
        engine?.setOptionBoolean(
            engineHandle,
            "enable_get_volume", true
        )
        // On a nonzero or null result only initFiled(-10001) is reported and readyCallback is
        // skipped. The message listener is still attached afterwards in both cases.
        val checkResult = engine?.initEngine(engineHandle)
        if (checkResult == DEFAULT_CODE) {
            readyCallback?.invoke(true)
            this.listener?.initSuccess("Init Engine Success")
        } else {
            this.listener?.initFiled(-10001, "Init Engine Failed")
        }
        // 设置消息回调
        engine?.setListener(MessageListener())
    }

    /**
     * 开始识别
     */
    fun startRecording() {
        // If initEngine never ran, errorCode is null, which is not DEFAULT_CODE, so
        // startRecordFailed reports "ASR errorCode = null".
        val errorCode = engine?.sendDirective(engineHandle, 1000, "")
        if (errorCode == DEFAULT_CODE) {
            // The timestamp is taken only on success; stopRecording later turns it into a
            // duration.
            recordStartMillis = System.currentTimeMillis()
            listener?.startRecordSuccess()
        } else {
            listener?.startRecordFailed(-10006, "ASR errorCode = $errorCode")
        }
    }

    /**
     * 停止识别
     */
    fun stopRecording() {
        // Converts the start timestamp into elapsed time, for example started at 10000 and stopped
        // at 13500 gives 3500. This is the value resultCallback later receives.
        recordStartMillis = System.currentTimeMillis() - recordStartMillis
        val errorCode = engine?.sendDirective(engineHandle, 1100, "")
        if (errorCode == DEFAULT_CODE) {
            listener?.stopRecordSuccess()
        } else {
            listener?.stopRecordFailed(-10007, "ASR errorCode = $errorCode")
        }
    }

    /**
     * 取消识别
     */
    fun cancelRecording() {
        // Same directive that releaseEngine sends before destroying the engine; failures report
        // -10008.
        val errorCode = engine?.sendDirective(engineHandle, 1001, "")
        if (errorCode == DEFAULT_CODE) {
            listener?.cancelRecordSuccess()
        } else {
            listener?.cancelRecordFailed(-10008, "ASR errorCode = $errorCode")
        }
    }

    /**
     * 释放引擎对象
     */
    fun releaseEngine() {
        //释放引擎前先取消识别
        engine?.sendDirective(
            engineHandle,
            1001, ""
        )
        // Resetting the handle to -1L and dropping the engine makes repeated releases no-ops apart
        // from the cancel call, which does nothing on a null engine.
        if (engineHandle != -1L) {
            engine?.destroyEngine(engineHandle)
            engineHandle = -1L
            engine = null
        }
    }

    /**
     * Inner class so it can reach the outer listener, resultCallback and recordStartMillis.
     */
    private inner class MessageListener : SpeechEngine.SpeechListener {
        private val handler = Handler(Looper.getMainLooper())
        private val gson = Gson()
        override fun onSpeechMessage(type: Int, data: ByteArray, len: Int) {
            // Engine callbacks are posted to the main looper, so every listener and callback call
            // below runs on the main thread.
            handler.post {
                // 该类型只记录数据长度，不解析内容
                val message = if (type == 1400) {
                    Timber.tag("SpeechRecognitionService")
                        .i("Message type: $type data len: $len")
                    ""
                } else {
                    // Every type except the length-only one is decoded as UTF-8 text before
                    // routing.
                    String(data, Charsets.UTF_8)
                }
                when (type) {
                    1600 -> {
                        // Volume messages carry a plain number, not JSON; an empty payload maps to
                        // 0.0. The early return skips the JSON parsing below.
                        listener?.volumeLevel(if (message.isEmpty()) 0.0 else message.toDouble())
                        return@post
                    }
                }
                var transText = ""
                // Gson returns null for an empty string, and any parse exception is also turned
                // into null, so result may be null for every type.
                val result:RecognitionResult? = try {
                    gson.fromJson(message, RecognitionResult::class.java)
                } catch (e: Exception) {
                    null
                }
                // Only the text of the first entry is used; a missing or empty result list leaves
                // transText empty.
                if (result?.result != null && result.result.isNotEmpty()) {
                    transText = result.result[0].text
                }
                // 1001 and 1002 pass the raw message through, and 1003 becomes
                // engineError(-10005). 1201 gives partial text, and 1203 delivers the final
                // result. Any other type is dropped.
                when (type) {
                    1001 -> {
                        listener?.engineStart(message)
                    }
                    1002 -> {
                        listener?.engineStop(message)
                    }
                    1003 -> {
                        listener?.engineError(-10005, message)
                    }
                    1201 -> {
                        listener?.partialResult(transText, message)
                    }
                    1203 -> {
                        // resultCallback gets recordStartMillis together with the parsed result,
                        // which may be null, before the listener receives the text.
                        resultCallback?.invoke(recordStartMillis,result)
                        listener?.translateResult(transText)
                    }
                    else -> {}
                }
            }
        }
    }
}
