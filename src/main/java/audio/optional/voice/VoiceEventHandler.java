package audio.optional.voice;

import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import org.json.JSONObject;

/**
 * Engine event handler. Events fan out to two sinks: mainCallback, which is marshalled to the main
 * thread, and listener, which is called directly on the thread that delivered the event. listener
 * may be null; mainCallback is used without a null check.
 */
class VoiceEventHandler extends IRtcEngineEventHandler {

    private RtcVoiceListener listener;
    private MainThreadAudioCallback mainCallback;

    VoiceEventHandler(RtcVoiceListener listener, MainThreadAudioCallback mainCallback) {
        this.listener = listener;
        this.mainCallback = mainCallback;
    }

    @Override
    public void onJoinChannelSuccess(String s, String s1, int i) {
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: on join room success, uid :" + s1);
        // The API callback is told before the listener.
        mainCallback.reportJoinSuccess(s, s1, i);
        if (listener != null) {
            listener.onJoined(s, s1);
        }
    }

    /**
     * Three outcomes. -1000 goes only to listener.onTokenExpired and is not reported to
     * mainCallback from here. The listed codes are reported to both sinks and the session
     * continues. Any other code is reported and then handled by the listener as a lost connection.
     */
    @Override
    public void onError(int i) {
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: ocur error, errorCode : " + i);
        if (i == -1000) {
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: token is expire, it is need to request token again.");
            if (listener != null) {
                listener.onTokenExpired();
            }
        } else if (i == -1002 || i == -1003 || i == -1022 || i == 1023) {
            String message = errorMessage(i);
            if (listener != null) {
                listener.onError(i, message);
            }
            mainCallback.reportError(i, message);
        } else {
            mainCallback.reportError(i, errorMessage(i));
            if (listener != null) {
                listener.onConnectionLost();
            }
        }
    }

    /**
     * Turns a code into the message text passed to both sinks. Codes not listed give "UNKOWN".
     */
    private String errorMessage(int code) {
        switch (code) {
            case -1000:
                return "INVALID_TOKEN";
            case -1002:
                return "NO_PUBLISH_PERMISSION";
            case -1003:
                return "NO_SUBSCRIBE_PERMISSION";
            case -1004:
                return "DUPLICATE_LOGIN";
            case -1005:
                return "GET_ROOM_INVALID_RESPONSE";
            case -1006:
                return "USER_CHANNEL_ID";
            case -1021:
                return "START_CALL";
            case -1020:
                return "ADM_INIT_FAILE";
            case -1010:
                return "INVALID_SDP";
            case -1001:
                return "JOIN_ROOM_ERROR";
            case 1023:
                return "NO_MODIFY_PERMISSION";
            case -1022:
                return "NO_RECORD_VOICE_PERMISSION";
            case -1050:
                return "NO_NETWORK";
            default:
                return "UNKOWN";
        }
    }

    @Override
    public void onInviteFailed(String s, String s1, int i) {
        super.onInviteFailed(s, s1, i);
    }

    @Override
    public void onNetworkQuality(String s, int i, int i1) {
        super.onNetworkQuality(s, i, i1);
        mainCallback.reportNetworkQuality(s, i, i1);
    }

    @Override
    public void onRejoinChannelSuccess(String s, String s1, int i) {
        super.onRejoinChannelSuccess(s, s1, i);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: rejoin room success, roomid: %s, uid: %s", s, s1);
        // A rejoin reaches the API callback as an ordinary join success; only the listener sees it
        // as a rejoin.
        mainCallback.reportJoinSuccess(s, s1, i);
        if (listener != null) {
            listener.onRejoined(s, s1);
        }
    }

    @Override
    public void onWarning(int i) {
        super.onWarning(i);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onWarning, warn : " + i);
        if (listener != null) {
            listener.onWarning(i);
        }
    }

    @Override
    public void onApiCallExecuted(String s, int i) {
        super.onApiCallExecuted(s, i);
    }

    @Override
    public void onAudioQuality(String s, int i, short i1, short i2) {
        super.onAudioQuality(s, i, i1, i2);
    }

    @Override
    public void onLeaveChannel(RtcStats rtcStats) {
        super.onLeaveChannel(rtcStats);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: on leave room.");
        if (listener != null) {
            listener.onLeaveChannel();
        }
    }

    @Override
    public void onRtcStats(RtcStats rtcStats) {
        super.onRtcStats(rtcStats);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] infos, int totalVolume) {
        super.onAudioVolumeIndication(infos, totalVolume);

        // A null array means no volume callback for this tick.
        if (infos == null) return;

        // Null slots stay null, keeping indices aligned with the engine's array.
        final VolumeInfo[] speakers = new VolumeInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            if (null != infos[i]) {
                speakers[i] = new VolumeInfo(infos[i].uid, infos[i].volume);
            }
        }

        mainCallback.reportVolume(speakers, totalVolume);
    }

    @Override
    public void onLastmileQuality(int i) {
        super.onLastmileQuality(i);
    }

    @Override
    public void onUserJoined(String s, int i) {
        super.onUserJoined(s, i);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserJoined, uid:%s.", s);
        mainCallback.reportUserJoined(s, i);
        if (listener != null) {
            listener.onUserJoined(s, i);
        }
    }

    @Override
    public void onUserOffline(String s, int i) {
        super.onUserOffline(s, i);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserOffline, uid:%s, reason : %d .", s, i);
        mainCallback.reportUserOffline(s, i);
    }

    @Override
    public void onUserMuteAudio(String s, boolean b) {
        super.onUserMuteAudio(s, b);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserMuteAudio, uid:%s, muted:%s.", s, b);
        mainCallback.reportUserMute(s, b);
    }

    /**
     * Empty body with no super call; RtcManager creates the engine with video disabled.
     */
    @Override
    public void onMuteAllRemoteVideo(String s, boolean b) {
    }

    @Override
    public void onUserEnableAudio(String s, boolean b) {
        super.onUserEnableAudio(s, b);
    }

    @Override
    public void onUserEnableLocalAudio(String s, boolean b) {
        super.onUserEnableLocalAudio(s, b);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserEnableLocalAudio, uid :%s, enabled:%s.", s, b);
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onConnectionLost");
        mainCallback.reportConnectionLost();
    }

    @Override
    public void onConnectionInterrupted() {
        super.onConnectionInterrupted();
    }

    @Override
    public void onConnectionBanned() {
        super.onConnectionBanned();
    }

    @Override
    public void onStreamMessage(String s, int i, byte[] bytes) {
        super.onStreamMessage(s, i, bytes);
    }

    @Override
    public void onStreamRemove(String s, String s1) {
        super.onStreamRemove(s, s1);
        VoiceLogger.debug("{gsdk_voice}", "RtcVoice: onStreamRemove, uid:%s", s);
    }

    @Override
    public void onStreamMessageError(String s, int i, int i1, int i2, int i3) {
        super.onStreamMessageError(s, i, i1, i2, i3);
    }

    @Override
    public void onMediaEngineLoadSuccess() {
        super.onMediaEngineLoadSuccess();
    }

    @Override
    public void onMediaEngineStartCallSuccess() {
        super.onMediaEngineStartCallSuccess();
        VoiceLogger.debug("{gsdk_voice}", "RtcVoice: onMediaEngineStartCallSuccess");
    }

    @Override
    public void onAudioRouteChanged(int i) {
        super.onAudioRouteChanged(i);
        VoiceLogger.debug("{gsdk_voice}", "RtcVoice: onAudioRouteChanged, routing:%d.", i);
    }

    @Override
    public void onFirstLocalAudioFrame(int i) {
        super.onFirstLocalAudioFrame(i);
    }

    @Override
    public void onFirstRemoteAudioFrame(String s, long l) {
        super.onFirstRemoteAudioFrame(s, l);
        if (listener != null) {
            listener.onFirstRemoteAudio(s);
        }
    }

    @Override
    public void onActiveSpeaker(String s) {
        super.onActiveSpeaker(s);
    }

    @Override
    public void onLogReport(String event, JSONObject logJson) {
        super.onLogReport(event, logJson);
        // Null payloads are not forwarded to the monitor.
        if (logJson == null) return;
        SdkMonitorManager.INSTANCE.monitorCommonLog(event, logJson);
    }

    @Override
    public void uploadLogFinished(boolean b) {
        super.uploadLogFinished(b);
    }

    @Override
    public void onSubscribe(String uid, boolean isReconnect) {
        super.onSubscribe(uid, isReconnect);
        if (listener != null) {
            listener.onUserSubscribed(uid, isReconnect);
        }
    }

    @Override
    public void onUnSubscribe(String uid, boolean isReconnect) {
        super.onUnSubscribe(uid, isReconnect);
        VoiceLogger.info("{gsdk_voice}", "[onUnSubscribe] uid: %s, isReconnect: %s", uid, isReconnect);
        if (listener != null) {
            listener.onUserUnsubscribed(uid, isReconnect);
        }
    }

    /**
     * Does not call super. A null stats object is ignored.
     */
    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        if (null == stats) {
            return;
        }
        VoiceLogger.info("{gsdk_voice}", "[onRemoteAudioStats] uid: %s, stallDuration: %s", stats.uid, stats.stallDuration);
        if (listener != null) {
            listener.onRemoteAudioStalled(stats.uid, stats.stallDuration);
        }
    }
}
