/*
 * The constructor runs after the parent's, so fetch also reads vad.endpoint-timeout as an integer
 * and accept-audio-data as a boolean, each only when it is set.
 */
package com.wx45.baiduspeechservice.recognization.all;

import android.app.Activity;

import com.wx45.baiduspeechservice.recognization.CommonRecogParams;

/**
 * 所有识别参数：在通用参数外加上静音断句时间和音频数据回调
 */
public class AllRecogParams extends CommonRecogParams {

    public AllRecogParams(Activity context) {
        super(context);
        intParams.add("vad.endpoint-timeout"); // 静音多少毫秒算说完，0 为长语音
        boolParams.add("accept-audio-data");
    }
}
