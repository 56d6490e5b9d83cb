/*
 * Adds the nlu key to the inherited parameters. Unlike the other switches it is always sent: an
 * unset preference defaults to true, which gives "enable".
 */
package com.wx45.baiduspeechservice.recognization.nlu;

import android.app.Activity;

import com.wx45.baiduspeechservice.recognization.CommonRecogParams;

import java.util.Map;

/**
 * 语义解析参数：在通用参数外开启在线语义（设置里可关闭）
 */
public class NluRecogParams extends CommonRecogParams {

    public NluRecogParams(Activity context) {
        super(context);
    }

    @Override
    public Map<String, Object> fetch() {
        Map<String, Object> params = super.fetch();
        params.put("nlu", sp.getBoolean("nlu", true) ? "enable" : "disable");
        return params;
    }
}
