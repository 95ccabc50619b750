/*
 * A game calls init with an RtcConfig, joinRoom with an AudioCallback, then microphone, mute,
 * volume and range calls, and leaveRoom to end.
 */
package com.bytedance.ttgame.module.rtc.api;

import android.app.Activity;

/**
 * Voice chat rooms. Every call but init needs init() first; int results are 0 on success.
 */
public interface IRtcService {

    void init(RtcConfig rtcConfig);

    /**
     * The tests see onSuccess after joining and onLeaveChannel after leaveRoom on audioCallback.
     */
    void joinRoom(Activity activity, String roomId, String uid, String token, AudioCallback audioCallback);

    void leaveRoom();

    int setClientRole(int role);

    int disableMicrophone(boolean disable);

    int disableMicrophone(Activity activity, boolean disable);

    int muteAllUsers(boolean mute);

    int muteUserByUid(String uid, boolean mute);

    void adjustRemoteAudioVolume(String uid, int volume);

    int adjustRecordingSignalVolume(int volume);

    int configTeamId(String teamId);

    int setAudioSendMode(RangeAudioMode mode);

    int setAudioSendMode(Activity activity, RangeAudioMode mode);

    int setAudioReceiveMode(RangeAudioMode mode);

    int updateAudioReceiveRange(int minRange, int maxRange);

    int updateSelfPosition(int x, int y, int z);
}
