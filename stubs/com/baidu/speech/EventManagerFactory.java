/*
 * Stand-in for the Baidu speech SDK (com.baidu.speech): create() gives a recognition engine that reads 16 kHz 16-bit
 * mono PCM from the file named by the start param "infile", or from the microphone (AudioRecord) without it. Each
 * 40 ms of samples gives a volume event (and the samples, with "accept-audio-data"); the first loud chunk is the start
 * of speech, and vad.endpoint-timeout ms of quiet after it (default 800, 0 = none), the end of the input or asr.stop
 * is its end. The recognized text is the system property baidu.speech.text. Events arrive on the main thread.
 */
package com.baidu.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        // The name is ignored, so every engine here is this recognizer, unlike the Baidu SDK,
        // where "wp" gives a wake-up engine.
        return new Asr();
    }

    static class Asr implements EventManager {
        private static final int CHUNK = 1280;
        private static final int LOUD = 2;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
        private Run run;

        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        public void send(String name, String params, byte[] data, int offset, int length) {
            if (SpeechConstant.ASR_START.equals(name)) {
                if (run != null) run.cancel = true;
                JSONObject p;
                try {
                    p = new JSONObject(params == null ? "{}" : params);
                } catch (JSONException e) {
                    p = new JSONObject();
                }
                run = new Run(p);
                new Thread(run, "asr").start();
            } else if (SpeechConstant.ASR_STOP.equals(name)) {
                if (run != null) run.stop = true;
            } else if (SpeechConstant.ASR_CANCEL.equals(name)) {
                if (run != null) run.cancel = true;
            } else if (SpeechConstant.ASR_KWS_LOAD_ENGINE.equals(name)) {
                // Loading and unloading do no work in this stub. Each only posts the matching
                // callback event.
                post(SpeechConstant.CALLBACK_EVENT_ASR_LOADED, "{}", null);
            } else if (SpeechConstant.ASR_KWS_UNLOAD_ENGINE.equals(name)) {
                post(SpeechConstant.CALLBACK_EVENT_ASR_UNLOADED, "{}", null);
            }
        }

        private void post(final String name, final String params, final byte[] data) {
            main.post(new Runnable() {
                public void run() {
                    for (EventListener l : listeners) l.onEvent(name, params, data, 0, data == null ? 0 : data.length);
                }
            });
        }

        class Run implements Runnable {
            final JSONObject p;
            volatile boolean stop;
            volatile boolean cancel;

            Run(JSONObject p) {
                this.p = p;
            }

            public void run() {
                post(SpeechConstant.CALLBACK_EVENT_ASR_READY, "{}", null);
                String text = System.getProperty("baidu.speech.text", "");
                int endpoint = p.optInt("vad.endpoint-timeout", 800);
                boolean begun = false;
                int error = 0, quietMs = 0, spoken = 0, shown = 0;
                InputStream in = null;
                AudioRecord mic = null;
                try {
                    if (p.has("infile")) {
                        in = new FileInputStream(p.getString("infile"));
                    } else {
                        mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, CHUNK * 8);
                        mic.startRecording();
                    }
                    byte[] buf = new byte[CHUNK];
                    while (!stop && !cancel) {
                        int n = in != null ? in.read(buf) : mic.read(buf, 0, CHUNK);
                        if (n <= 0) break;
                        long sum = 0;
                        for (int i = 0; i + 1 < n; i += 2) {
                            int s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
                            sum += (long) s * s;
                        }
                        int volume = (int) Math.sqrt(sum / Math.max(1, n / 2));
                        int percent = volume * 100 / 32768;
                        if (p.optBoolean("accept-audio-volume", true)) {
                            post(SpeechConstant.CALLBACK_EVENT_ASR_VOLUME,
                                    "{\"volume-percent\":" + percent + ",\"volume\":" + volume + "}", null);
                        }
                        if (p.optBoolean("accept-audio-data")) {
                            post(SpeechConstant.CALLBACK_EVENT_ASR_AUDIO, "{}", Arrays.copyOf(buf, n));
                        }
                        if (!begun && percent < LOUD) continue;
                        if (!begun) post(SpeechConstant.CALLBACK_EVENT_ASR_BEGIN, "{}", null);
                        begun = true;
                        // A volume threshold of 2 percent stands in for the engine's voice
                        // detection, and quiet is timed from bytes. At 32 bytes per millisecond, a
                        // 1280-byte chunk adds 40 ms, so with the default 800 ms endpoint, twenty
                        // quiet chunks in a row end the input.
                        quietMs = percent < LOUD ? quietMs + n / 32 : 0;
                        if (endpoint > 0 && quietMs >= endpoint) break;
                        spoken += n;
                        // Partial results are prefixes of the fixed text, paced by the bytes
                        // spoken rather than by what was heard. For example, after 80000 bytes
                        // (2.5 s at 16 kHz 16-bit), 80000/32000 is 2, so 8 characters show.
                        int chars = Math.min(text.length(), spoken / 32000 * 4); // about 4 characters a second
                        if (chars > shown) {
                            shown = chars;
                            post(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, result("partial_result", text.substring(0, chars)), null);
                        }
                    }
                } catch (Exception e) {
                    error = 3;
                } finally {
                    try {
                        if (in != null) in.close();
                    } catch (IOException ignored) {
                    }
                    if (mic != null) mic.release();
                }
                if (cancel) {
                    post(SpeechConstant.CALLBACK_EVENT_ASR_EXIT, "{}", null);
                    return;
                }
                post(SpeechConstant.CALLBACK_EVENT_ASR_END, "{}", null);
                if (error == 0 && !begun) error = 6;
                if (error == 0 && text.length() == 0) error = 7;
                if (error == 0) {
                    post(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, result("final_result", text), null);
                    if ("enable".equals(p.optString("nlu"))) {
                        // The NLU answer always has an empty results list here. Only raw_text
                        // carries the text, with no parsed intent as the Baidu engine gives.
                        String nlu = "{\"raw_text\":" + JSONObject.quote(text) + ",\"results\":[]}";
                        post(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, "{\"result_type\":\"nlu_result\"}", nlu.getBytes());
                    }
                    post(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}", null);
                    if (endpoint == 0) post(SpeechConstant.CALLBACK_EVENT_ASR_LONG_SPEECH, "{}", null);
                } else {
                    String desc = error == 3 ? "Audio error" : error == 6 ? "No speech" : "No recognition result match";
                    post(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, "{\"error\":" + error + ",\"sub_error\":" + (error * 1000 + 1)
                            + ",\"desc\":\"" + desc + "\"}", null);
                }
                post(SpeechConstant.CALLBACK_EVENT_ASR_EXIT, "{}", null);
            }

            private String result(String type, String text) {
                try {
                    return new JSONObject().put("results_recognition", new JSONArray().put(text)).put("result_type", type)
                            .put("best_result", text).put("origin_result", new JSONObject().put("result",
                                    new JSONObject().put("word", new JSONArray().put(text)))).put("error", 0).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
