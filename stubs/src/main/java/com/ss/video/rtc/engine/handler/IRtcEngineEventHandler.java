// Stand-in for the RTC engine's event handler base, written for this project: every event is a
// no-op until overridden.
package com.ss.video.rtc.engine.handler;

import org.json.JSONObject;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
    }

    public static class AudioVolumeInfo {
        public String uid;
        public int volume;
    }

    public static class RemoteAudioStats {
        public String uid;
        public long stallDuration;
    }

    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {}
    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onError(int err) {}
    public void onWarning(int warn) {}
    public void onInviteFailed(String channel, String uid, int error) {}
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {}
    public void onApiCallExecuted(String api, int error) {}
    public void onAudioQuality(String uid, int quality, short delay, short lost) {}
    public void onRtcStats(RtcStats stats) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    public void onLastmileQuality(int quality) {}
    public void onUserJoined(String uid, int elapsed) {}
    public void onUserOffline(String uid, int reason) {}
    public void onUserMuteAudio(String uid, boolean muted) {}
    public void onMuteAllRemoteVideo(String uid, boolean muted) {}
    public void onUserEnableAudio(String uid, boolean enabled) {}
    public void onUserEnableLocalAudio(String uid, boolean enabled) {}
    public void onConnectionLost() {}
    public void onConnectionInterrupted() {}
    public void onConnectionBanned() {}
    public void onStreamMessage(String uid, int streamId, byte[] data) {}
    public void onStreamRemove(String uid, String streamId) {}
    public void onStreamMessageError(String uid, int streamId, int error, int missed, int cached) {}
    public void onMediaEngineLoadSuccess() {}
    public void onMediaEngineStartCallSuccess() {}
    public void onAudioRouteChanged(int routing) {}
    public void onFirstLocalAudioFrame(int elapsed) {}
    public void onFirstRemoteAudioFrame(String uid, long elapsed) {}
    public void onActiveSpeaker(String uid) {}
    public void onLogReport(String event, JSONObject log) {}
    public void uploadLogFinished(boolean success) {}
    public void onSubscribe(String uid, boolean isReconnect) {}
    public void onUnSubscribe(String uid, boolean isReconnect) {}
    public void onRemoteAudioStats(RemoteAudioStats stats) {}
}
