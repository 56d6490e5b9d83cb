/*
 * Declares the fourteen callbacks that a recognition client implements. Results arrive both as the
 * raw string array and as the parsed RecogResult, and failures carry both error codes together
 * with a description and a message.
 */
package com.wx45.baiduspeechservice.recognization;

/**
 * 识别过程的回调：MyRecognizer 把语音引擎的事件转成这些调用（都在主线程）
 */
public interface IRecogListener {

    void onAsrReady();

    void onAsrBegin();

    void onAsrEnd();

    void onAsrPartialResult(String[] results, RecogResult recogResult);

    void onAsrFinalResult(String[] results, RecogResult recogResult);

    void onAsrFinish(RecogResult recogResult);

    void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String errorMessage, RecogResult recogResult);

    void onAsrLongFinish();

    void onAsrVolume(int volumePercent, int volume);

    void onAsrAudio(byte[] data, int offset, int length);

    void onAsrExit();

    void onOfflineLoaded();

    void onOfflineUnLoaded();

    void onAsrOnlineNluResult(String nluResult);
}
