/*
 * Lets uni-app JS write to the Android system log at info, debug or error level, with all three
 * calls running off the UI thread. Each method reads "tag" and "log" from the options and logs
 * them under that tag. When a callback is given, it then echoes the same text back as "tag: log".
 */
package com.wx45.app.nativeModel.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.IOException;

public class LogModel extends UniModule {
    @UniJSMethod(uiThread = false)
    public void i(JSONObject options, UniJSCallback callback) throws IOException {
        String tag = options.getString("tag");
        String log = options.getString("log");
        Log.i(tag,log);
        if (callback != null) {
            callback.invoke(tag + ": " + log);
        }
    }
    @UniJSMethod(uiThread = false)
    public void d(JSONObject options, UniJSCallback callback) throws IOException {
        String tag = options.getString("tag");
        String log = options.getString("log");
        Log.d(tag,log);
        if (callback != null) {
            callback.invoke(tag + ": " + log);
        }
    }
    @UniJSMethod(uiThread = false)
    public void e(JSONObject options, UniJSCallback callback) throws IOException {
        String tag = options.getString("tag");
        String log = options.getString("log");
        Log.e(tag,log);
        if (callback != null) {
            callback.invoke(tag + ": " + log);
        }
    }
}
