/*
 * Sets up the recognition demo screen to use all recognizer parameters at once: the constructor
 * sets the description, enables offline mode and picks AllSetting as the settings screen, and
 * getApiParams supplies AllRecogParams.
 */
package com.wx45.baiduspeechservice.activity;

import com.wx45.baiduspeechservice.activity.setting.AllSetting;
import com.wx45.baiduspeechservice.recognization.CommonRecogParams;
import com.wx45.baiduspeechservice.recognization.all.AllRecogParams;

/**
 * 识别SDK的所有参数一起使用。
 */
public class ActivityAllRecog extends ActivityRecog {

    public ActivityAllRecog() {
        DESC_TEXT = "所有识别参数一起的示例。请先参照之前的3个识别示例。\n";
        enableOffline = true; //如果需要离线功能，设置为true， 并设置ActivitySetting
        settingActivityClass = AllSetting.class;
    }

    @Override
    protected CommonRecogParams getApiParams() {
        return new AllRecogParams(this);
    }

}
