// Stand-in for the voice message service's play listener, written for this project.
package com.bytedance.ttgame.module.voice.api;

public interface IPlayVoiceListener {
    void onPlayStart(String voiceId);

    void onPlayFinish(String voiceId);

    void onPlayError(String voiceId, int errorCode, String errorDescription);
}
