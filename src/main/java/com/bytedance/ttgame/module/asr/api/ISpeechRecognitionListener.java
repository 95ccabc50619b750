/*
 * Receives the recognition service's outcomes: paired success and failure calls for init and for
 * starting, stopping and cancelling recording, plus engine state, volume, partial and translated
 * text, and the final ASRResult.
 */
package com.bytedance.ttgame.module.asr.api;

/**
 * Called on the main thread.
 */
public interface ISpeechRecognitionListener {

    void initSuccess(String message);

    void initFiled(int code, String message);

    void startRecordSuccess();

    void startRecordFailed(int code, String message);

    void stopRecordSuccess();

    void stopRecordFailed(int code, String message);

    void cancelRecordSuccess();

    void cancelRecordFailed(int code, String message);

    void engineStart(String message);

    void engineStop(String message);

    void engineError(int code, String message);

    void volumeLevel(double volume);

    void partialResult(String text, String json);

    void translateResult(String text);

    void finalResultSuccess(ASRResult result);

    /**
     * Failure still passes the ASRResult; its text is null when the result JSON did not parse.
     */
    void finalResultFailed(ASRResult result, int code, String message);
}
