/*
 * Shows the full set of recognition options from speech_setting_all; the preference framework
 * saves each choice as it changes.
 */
package com.wx45.baiduspeechservice.activity.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.wx45.baiduspeechservice.R;

/**
 * 所有识别参数的设置界面，选项存在默认 SharedPreferences，由 AllRecogParams 读取
 */
public class AllSetting extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.speech_setting_all);
    }
}
