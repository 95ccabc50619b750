package com.bytedance.ttgame.module.asr.api;

import java.util.List;

/**
 * Speech to text with voice messages. Results reach the ISpeechRecognitionListener given to init.
 */
public interface ISpeechRecognitionService {

    /**
     * Asks for missing permissions first; the outcome comes through initSuccess or initFiled.
     */
    void init(ASRInitConfig initConfig);

    void startRecord();

    void stopRecord();

    void cancelRecord();

    void unInit();

    void playVoice(List<String> voiceIds);

    void stopVoice();
}
