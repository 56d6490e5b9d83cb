/*
 * Sets up the recognition demo screen for semantic parsing (NLU). The constructor sets a
 * description of online and local parsing, enables offline mode and picks NluSetting as the
 * settings screen. getApiParams gives the base class an NluRecogParams built with this activity.
 */
package com.wx45.baiduspeechservice.activity;

import com.wx45.baiduspeechservice.activity.setting.NluSetting;
import com.wx45.baiduspeechservice.recognization.CommonRecogParams;
import com.wx45.baiduspeechservice.recognization.nlu.NluRecogParams;

/**
 * 语义解析功能。
 */
public class ActivityNlu extends ActivityRecog {

    public ActivityNlu() {
        DESC_TEXT = "语义解析功能是指录音被识别出文字后, 对文字进行分析，如进行分词并尽可能获取文字的意图。\n"
                + "语义解析分为在线语义和本地语义：\n"
                + "1. 在线语义由百度服务器完成。 请点“设置”按钮选择开启“在线语义”。在线语义必须选择搜索模型。\n"
                + "2. 本地语义解析，请点“设置”按钮选择“在线+离线命令词”，“开启本地语义解析”。大声说“打电话给赵六”\n\n"
                + "集成指南：\n"
                + "本地语义：在开始识别ASR_START输入事件中的GRAMMER参数中设置bsg文件路径。如同时设置SLOT_DATA参数的会覆盖bsg文件中的同名词条。\n"
                + "如果开启离线命令词功能的话，本地语义文件参数可以不用输入。\n"
                + "\n";
        enableOffline = true; //如果需要离线功能，设置为true， 并设置ActivitySetting
        settingActivityClass = NluSetting.class;
    }

    @Override
    protected CommonRecogParams getApiParams() {
        return new NluRecogParams(this);
    }
}
