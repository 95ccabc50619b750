/*
 * Events for one joined room: onSuccess on joining, then user, mute, quality, volume and
 * connection events, and onLeaveChannel after leaving.
 */
package com.bytedance.ttgame.module.rtc.api;

/**
 * Room events, delivered on the main thread.
 */
public interface AudioCallback {

    void onSuccess(AudioResult result);

    void onError(int code, String message);

    void onUserJoined(String uid, int elapsed);

    void onUserOffline(String uid, int reason);

    void onUserMuteAudio(String uid, boolean muted);

    void onNetworkQuality(String uid, int txQuality, int rxQuality);

    void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume);

    void onConnectionLost();

    void onLeaveChannel();
}
