// Stand-in for the RTC engine, a server-backed voice engine that can't be had here, written for
// this project. Each setter returns 0 and keeps its last arguments in `state`, under the method's
// name (with ":uid" for per-user calls); joining and leaving are answered on a worker thread, as
// the engine does. `getInstance()` and `handler` let a test or the example play the server.
package com.ss.video.rtc.engine;

import android.content.Context;

import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {

    public enum CHANNEL_PROFILE_TYPE { CHANNEL_PROFILE_GAME }

    public enum RtcMode { RTC_MODE_GENERAL, RTC_MODE_LOCAL_AUDIO }

    public enum CLIENT_ROLE_TYPE { CLIENT_ROLE_BROADCASTER, CLIENT_ROLE_AUDIENCE, CLIENT_ROLE_SILENT_AUDIENCE }

    public enum RangeAudioMode { RANGE_AUDIO_MODE_UNDEFINED, RANGE_AUDIO_MODE_WORLD, RANGE_AUDIO_MODE_TEAM }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rtc-engine");
        thread.setDaemon(true);
        return thread;
    });
    private static RtcEngine sInstance;

    public final IRtcEngineEventHandler handler;
    public final Map<String, Object> state = Collections.synchronizedMap(new HashMap<>());
    private final long createdMillis = System.currentTimeMillis();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
            sInstance.keep("appId", appId);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    /** The engine not yet destroyed, or null. */
    public static synchronized RtcEngine getInstance() {
        return sInstance;
    }

    public static synchronized void setDeviceId(String deviceId) {
        if (sInstance != null) {
            sInstance.keep("setDeviceId", deviceId);
        }
    }

    private int keep(String key, Object value) {
        state.put(key, value);
        return 0;
    }

    /**
     * joinChannel never checks the token or contacts a server and always answers with
     * onJoinChannelSuccess, unlike the server-backed engine, which can fail to join.
     */
    public int joinChannel(String token, String channel, String info, String uid) {
        keep("joinChannel", Arrays.asList(token, channel, info, uid));
        int elapsed = (int) (System.currentTimeMillis() - createdMillis);
        WORKER.execute(() -> handler.onJoinChannelSuccess(channel, uid, elapsed));
        return 0;
    }

    public int leaveChannel() {
        keep("leaveChannel", true);
        WORKER.execute(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    public int disableVideo() {
        return keep("disableVideo", true);
    }

    public int startPreview() {
        return keep("startPreview", true);
    }

    public int enableAudio() {
        return keep("audio", true);
    }

    public int disableAudio() {
        return keep("audio", false);
    }

    public int setChannelProfile(CHANNEL_PROFILE_TYPE profile) {
        return keep("setChannelProfile", profile);
    }

    public int SetRtcMode(RtcMode mode) {
        return keep("SetRtcMode", mode);
    }

    public int setClientRole(CLIENT_ROLE_TYPE role) {
        return keep("setClientRole", role);
    }

    public int SetTeamId(String teamId) {
        return keep("SetTeamId", teamId);
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return keep("enableAudioVolumeIndication", Arrays.asList(interval, smooth));
    }

    public int enableAudioQualityIndication(boolean enable) {
        return keep("enableAudioQualityIndication", enable);
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        return keep("setDefaultMuteAllRemoteAudioStreams", mute);
    }

    public int setDefaultAudioRouteToSpeakerPhone(boolean speakerphone) {
        return keep("setDefaultAudioRouteToSpeakerPhone", speakerphone);
    }

    public int setEnableSpeakerphone(boolean enable) {
        return keep("setEnableSpeakerphone", enable);
    }

    public int enableLocalAudio(boolean enable) {
        return keep("enableLocalAudio", enable);
    }

    public int muteLocalAudioStream(boolean mute) {
        return keep("muteLocalAudioStream", mute);
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        return keep("muteAllRemoteAudioStreams", mute);
    }

    public int muteRemoteAudioStream(String uid, boolean mute) {
        return keep("muteRemoteAudioStream:" + uid, mute);
    }

    public int AdjustRemoteAudioVolume(String uid, int volume) {
        return keep("AdjustRemoteAudioVolume:" + uid, volume);
    }

    public int adjustRecordingSignalVolume(int volume) {
        return keep("adjustRecordingSignalVolume", volume);
    }

    public int SetAudioSendMode(RangeAudioMode mode) {
        return keep("SetAudioSendMode", mode);
    }

    public int SetAudioRecvMode(RangeAudioMode mode) {
        return keep("SetAudioRecvMode", mode);
    }

    public int UpdateAudioRecvRange(int minRange, int maxRange) {
        return keep("UpdateAudioRecvRange", Arrays.asList(minRange, maxRange));
    }

    public int UpdateSelfPosition(int x, int y, int z) {
        return keep("UpdateSelfPosition", Arrays.asList(x, y, z));
    }
}
