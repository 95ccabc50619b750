/*
 * Receives RtcEngine events and sends them two ways. User-facing events go to the
 * MainThreadAudioCallback, which hands them to the game's callback on the main thread. Session
 * events go to the RtcVoiceListener for stats, recovery and leaving. Many overrides only call
 * super, so those events reach neither target. Error codes are split three ways: permission errors
 * are only reported, while token expiry and every other code lead the listener to end the session.
 */
package audio.optional.voice;

import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import org.json.JSONObject;

class VoiceEventHandler extends IRtcEngineEventHandler {

    /**
     * listener is null-checked at each use and mainCallback is not, so a handler needs a
     * dispatcher but can run without a listener.
     */
    private RtcVoiceListener listener;
    private MainThreadAudioCallback mainCallback;

    VoiceEventHandler(RtcVoiceListener listener, MainThreadAudioCallback mainCallback) {
        this.listener = listener;
        this.mainCallback = mainCallback;
    }

    /**
     * The callback is told first and the listener second, so the join reaches the user (or its
     * queue) before it is recorded in stats.
     */
    @Override
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: on join room success, uid :" + uid);
        mainCallback.reportJoinSuccess(channel, uid, elapsed);
        if (listener != null) {
            listener.onJoined(channel, uid);
        }
    }

    /**
     * -1000 only asks the listener to handle token expiry, and RtcManager then reports the error
     * itself. The permission codes go to both listener and callback, and the room is not left. Any
     * other code is reported and then treated as a lost connection, e.g. -1050 is reported as
     * NO_NETWORK and the room is left.
     */
    @Override
    public void onError(int err) {
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: ocur error, errorCode : " + err);
        if (err == -1000) {
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: token is expire, it is need to request token again.");
            if (listener != null) {
                listener.onTokenExpired();
            }
        } else if (err == -1002 || err == -1003 || err == -1022 || err == 1023) {
            String message = errorMessage(err);
            if (listener != null) {
                listener.onError(err, message);
            }
            mainCallback.reportError(err, message);
        } else {
            mainCallback.reportError(err, errorMessage(err));
            if (listener != null) {
                listener.onConnectionLost();
            }
        }
    }

    /**
     * Turns listed codes into fixed names; any code not listed falls through to the default name.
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
    public void onInviteFailed(String channel, String uid, int error) {
        super.onInviteFailed(channel, uid, error);
    }

    @Override
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);
        mainCallback.reportNetworkQuality(uid, txQuality, rxQuality);
    }

    /**
     * A rejoin reports success to the callback just like a first join; only the listener sees the
     * difference, through onRejoined.
     */
    @Override
    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: rejoin room success, roomid: %s, uid: %s", channel, uid);
        mainCallback.reportJoinSuccess(channel, uid, elapsed);
        if (listener != null) {
            listener.onRejoined(channel, uid);
        }
    }

    /**
     * Every warning goes to the listener; RtcManager acts only on the recording-start failure.
     */
    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onWarning, warn : " + warn);
        if (listener != null) {
            listener.onWarning(warn);
        }
    }

    @Override
    public void onApiCallExecuted(String api, int error) {
        super.onApiCallExecuted(api, error);
    }

    @Override
    public void onAudioQuality(String uid, int quality, short delay, short lost) {
        super.onAudioQuality(uid, quality, delay, lost);
    }

    /**
     * Only the fact of leaving is forwarded; the stats object goes to super alone.
     */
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

    /**
     * Copies engine entries into VolumeInfo, keeping positions and leaving null slots null, so the
     * dispatcher can convert them to the callback's type; a null array produces no report.
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] infos, int totalVolume) {
        super.onAudioVolumeIndication(infos, totalVolume);

        if (infos == null) return;

        final VolumeInfo[] speakers = new VolumeInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            if (null != infos[i]) {
                speakers[i] = new VolumeInfo(infos[i].uid, infos[i].volume);
            }
        }

        mainCallback.reportVolume(speakers, totalVolume);
    }

    @Override
    public void onLastmileQuality(int quality) {
        super.onLastmileQuality(quality);
    }

    @Override
    public void onUserJoined(String uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserJoined, uid:%s.", uid);
        mainCallback.reportUserJoined(uid, elapsed);
        if (listener != null) {
            listener.onUserJoined(uid, elapsed);
        }
    }

    /**
     * Reported to the callback only; the listener has no offline hook.
     */
    @Override
    public void onUserOffline(String uid, int reason) {
        super.onUserOffline(uid, reason);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserOffline, uid:%s, reason : %d .", uid, reason);
        mainCallback.reportUserOffline(uid, reason);
    }

    @Override
    public void onUserMuteAudio(String uid, boolean muted) {
        super.onUserMuteAudio(uid, muted);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserMuteAudio, uid:%s, muted:%s.", uid, muted);
        mainCallback.reportUserMute(uid, muted);
    }

    @Override
    public void onMuteAllRemoteVideo(String uid, boolean muted) {
    }

    @Override
    public void onUserEnableAudio(String uid, boolean enabled) {
        super.onUserEnableAudio(uid, enabled);
    }

    @Override
    public void onUserEnableLocalAudio(String uid, boolean enabled) {
        super.onUserEnableLocalAudio(uid, enabled);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserEnableLocalAudio, uid :%s, enabled:%s.", uid, enabled);
    }

    /**
     * Notifies only the callback; unlike an unlisted code in onError, it does not make the
     * listener leave the room.
     */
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
    public void onStreamMessage(String uid, int streamId, byte[] bytes) {
        super.onStreamMessage(uid, streamId, bytes);
    }

    @Override
    public void onStreamRemove(String uid, String streamId) {
        super.onStreamRemove(uid, streamId);
        VoiceLogger.debug("{gsdk_voice}", "RtcVoice: onStreamRemove, uid:%s", uid);
    }

    @Override
    public void onStreamMessageError(String uid, int streamId, int error, int missed, int cached) {
        super.onStreamMessageError(uid, streamId, error, missed, cached);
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
    public void onAudioRouteChanged(int routing) {
        super.onAudioRouteChanged(routing);
        VoiceLogger.debug("{gsdk_voice}", "RtcVoice: onAudioRouteChanged, routing:%d.", routing);
    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        super.onFirstLocalAudioFrame(elapsed);
    }

    /**
     * Only the uid is passed to the listener for stats; elapsed is not forwarded.
     */
    @Override
    public void onFirstRemoteAudioFrame(String uid, long elapsed) {
        super.onFirstRemoteAudioFrame(uid, elapsed);
        if (listener != null) {
            listener.onFirstRemoteAudio(uid);
        }
    }

    @Override
    public void onActiveSpeaker(String uid) {
        super.onActiveSpeaker(uid);
    }

    /**
     * Engine log events go to the SDK monitor; a null payload is skipped.
     */
    @Override
    public void onLogReport(String event, JSONObject logJson) {
        super.onLogReport(event, logJson);
        if (logJson == null) return;
        SdkMonitorManager.INSTANCE.monitorCommonLog(event, logJson);
    }

    @Override
    public void uploadLogFinished(boolean success) {
        super.uploadLogFinished(success);
    }

    /**
     * Subscription changes reach the listener with the reconnect flag so stats can tell a first
     * subscribe from a reconnect.
     */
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
     * Does not call super; a null stats object is ignored, and otherwise the uid and stall
     * duration are logged and passed to the listener.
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
