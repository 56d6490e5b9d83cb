/*
 * Wraps one speech engine event manager named "asr". Commands go in as asr.send calls with JSON
 * parameter text. Every engine event comes back through a single EventListener to dispatch, which
 * matches the event name and calls the matching IRecogListener method. Partial and finish events
 * are parsed into a RecogResult first, to choose between the result, NLU and error callbacks. The
 * listener given at construction receives every event for the recognizer's life.
 */
package com.wx45.baiduspeechservice.control;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;
import com.wx45.baiduspeechservice.recognization.IRecogListener;
import com.wx45.baiduspeechservice.recognization.RecogResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 识别器：把开始、停止、取消交给语音引擎，并把引擎的事件转给 IRecogListener
 */
public class MyRecognizer {
    private EventManager asr;
    private IRecogListener listener;

    public MyRecognizer(Context context, IRecogListener listener) {
        this.listener = listener;
        // Made once per recognizer, and all the commands below go to this same manager.
        asr = EventManagerFactory.create(context, "asr");
        asr.registerListener(new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                dispatch(name, params, data, offset, length);
            }
        });
    }

    /**
     * 开始识别，params 为引擎参数，如 accept-audio-volume、infile、pid
     */
    public void start(Map<String, Object> params) {
        // Each map entry becomes one key of the JSON text the engine reads.
        asr.send(SpeechConstant.ASR_START, new JSONObject(params).toString(), null, 0, 0);
    }

    /**
     * 停止录音，对已说的话给出结果
     */
    public void stop() {
        // Commands that need no parameters send the empty JSON object "{}".
        asr.send(SpeechConstant.ASR_STOP, "{}", null, 0, 0);
    }

    /**
     * 取消识别，不给结果
     */
    public void cancel() {
        asr.send(SpeechConstant.ASR_CANCEL, "{}", null, 0, 0);
    }

    public void loadOfflineEngine() {
        asr.send(SpeechConstant.ASR_KWS_LOAD_ENGINE, "{}", null, 0, 0);
    }

    public void unloadOfflineEngine() {
        asr.send(SpeechConstant.ASR_KWS_UNLOAD_ENGINE, "{}", null, 0, 0);
    }

    /**
     * An unknown event name falls through every branch and is dropped silently.
     */
    private void dispatch(String name, String params, byte[] data, int offset, int length) {
        if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_READY)) {
            listener.onAsrReady();
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_BEGIN)) {
            listener.onAsrBegin();
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_END)) {
            listener.onAsrEnd();
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL)) {
            RecogResult result = RecogResult.parseJson(params);
            // Order matters here: NLU is checked first, then a final result, then a partial one,
            // and only the first match fires.
            if (result.isNluResult()) {
                // The NLU text arrives in the data bytes rather than in params, and is decoded
                // with the platform default charset.
                listener.onAsrOnlineNluResult(new String(data, offset, length));
            } else if (result.isFinalResult()) {
                listener.onAsrFinalResult(result.getResultsRecognition(), result);
            } else if (result.isPartialResult()) {
                listener.onAsrPartialResult(result.getResultsRecognition(), result);
            }
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_FINISH)) {
            RecogResult result = RecogResult.parseJson(params);
            // A finish event goes to onAsrFinishError when RecogResult reports an error and to
            // onAsrFinish otherwise, never to both.
            if (result.hasError()) {
                listener.onAsrFinishError(result.getError(), result.getSubError(), result.getDesc(),
                        result.getErrorMessage(), result);
            } else {
                listener.onAsrFinish(result);
            }
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_LONG_SPEECH)) {
            listener.onAsrLongFinish();
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_VOLUME)) {
            try {
                JSONObject volume = new JSONObject(params);
                listener.onAsrVolume(volume.getInt("volume-percent"), volume.getInt("volume"));
            } catch (JSONException e) {
                // A volume payload that fails to parse is only printed, and no volume callback is
                // made for it.
                e.printStackTrace();
            }
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_AUDIO)) {
            // Raw audio bytes are forwarded as they are, with the engine's offset and length.
            listener.onAsrAudio(data, offset, length);
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_EXIT)) {
            listener.onAsrExit();
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_LOADED)) {
            listener.onOfflineLoaded();
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_UNLOADED)) {
            listener.onOfflineUnLoaded();
        }
    }
}
