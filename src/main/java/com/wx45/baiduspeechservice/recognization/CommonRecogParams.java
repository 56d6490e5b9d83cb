/*
 * Builds the map of start-of-recognition parameters from the app's default SharedPreferences.
 * Subclasses add keys to the three lists in their constructors, and fetch then converts each key
 * by the list it is in: strings as stored, integers parsed from stored strings, and booleans read
 * as booleans.
 */
package com.wx45.baiduspeechservice.recognization;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 识别参数：从设置界面保存的选项读出开始识别的参数，没设置的项不传，用引擎的默认值
 */
public class CommonRecogParams {
    protected SharedPreferences sp;
    protected List<String> stringParams = new ArrayList<String>();
    protected List<String> intParams = new ArrayList<String>();
    protected List<String> boolParams = new ArrayList<String>();

    public CommonRecogParams(Activity context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        stringParams.add("infile"); // 音频文件（16k 16bit 单声道 pcm），不填则用麦克风
        intParams.add("pid"); // 识别模型
        boolParams.add("accept-audio-volume");
    }

    public Map<String, Object> fetch() {
        Map<String, Object> params = new HashMap<String, Object>();
        for (String key : stringParams) {
            String value = sp.getString(key, "");
            if (value.length() > 0) {
                params.put(key, value);
            }
        }
        for (String key : intParams) {
            String value = sp.getString(key, "");
            if (value.length() > 0) {
                // Integer settings are stored as text, so "12" becomes Integer 12. An empty value
                // is skipped, and non-numeric text makes parseInt throw NumberFormatException out
                // of fetch.
                params.put(key, Integer.parseInt(value));
            }
        }
        for (String key : boolParams) {
            // contains is checked first, so a switch that was never set is left out instead of
            // being sent as false.
            if (sp.contains(key)) {
                params.put(key, sp.getBoolean(key, false));
            }
        }
        return params;
    }
}
