// Stand-in for the voice message service's upload listener, written for this project.
package com.bytedance.ttgame.module.voice.api;

public interface IUploadVoiceListener {
    void onUploadSuccess(String voiceId);

    void onError(int errorCode, String errorDescription);
}
