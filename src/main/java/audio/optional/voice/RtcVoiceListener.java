package audio.optional.voice;

/**
 * Engine events for the room's owner, called on the thread that delivered them.
 */
public interface RtcVoiceListener {
    void onJoined(String roomId, String uid);

    void onRejoined(String roomId, String uid);

    /**
     * elapsed is passed as given; VoiceStatsReporter measures its own time since startJoin
     * instead.
     */
    void onUserJoined(String uid, int elapsed);

    void onUserSubscribed(String uid, boolean isReconnect);

    void onUserUnsubscribed(String uid, boolean isReconnect);

    /**
     * VoiceStatsReporter sends stallDuration on unchanged.
     */
    void onRemoteAudioStalled(String uid, long stallDuration);

    void onFirstRemoteAudio(String uid);

    void onTokenExpired();

    void onWarning(int warnState);

    void onError(int error, String message);

    void onConnectionLost();

    void onLeaveChannel();
}
