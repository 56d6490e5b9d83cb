/*
 * Holds one parsed recognition event: parseJson fills the fields from the engine's JSON, and the
 * predicates classify the event by result_type and error. The fields start as an empty array, an
 * empty type and error -1, so a failed parse still yields an object whose getters return non-null
 * values.
 */
package com.wx45.baiduspeechservice.recognization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别结果：语音引擎结果事件的参数（JSON）
 */
public class RecogResult {
    private String[] resultsRecognition = new String[0];
    private String resultType = "";
    private int error = -1;
    private int subError = -1;
    private String desc = "";

    /**
     * A reply that is not JSON keeps error -1, so it counts as an error.
     */
    public static RecogResult parseJson(String json) {
        RecogResult result = new RecogResult();
        try {
            JSONObject obj = new JSONObject(json);
            // A reply that has no error key counts as a success, because optInt defaults to 0
            // here. This differs from the -1 that an unparsable reply keeps.
            result.error = obj.optInt("error", 0);
            result.subError = obj.optInt("sub_error", 0);
            result.desc = obj.optString("desc");
            result.resultType = obj.optString("result_type");
            // optJSONArray gives null when results_recognition is absent or is not an array. In
            // that case the empty default array stays, so callers can loop over the results
            // without a null check.
            JSONArray results = obj.optJSONArray("results_recognition");
            if (results != null) {
                result.resultsRecognition = new String[results.length()];
                for (int i = 0; i < results.length(); i++) {
                    result.resultsRecognition[i] = results.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean hasError() {
        return error != 0;
    }

    public boolean isPartialResult() {
        // The constant is compared against resultType, so the empty default type matches none of
        // the three kinds.
        return "partial_result".equals(resultType);
    }

    public boolean isFinalResult() {
        return "final_result".equals(resultType);
    }

    public boolean isNluResult() {
        return "nlu_result".equals(resultType);
    }

    /**
     * 错误码对应的提示
     */
    public String getErrorMessage() {
        // Only codes 1 to 9 have their own text. Code 0, the -1 of an unparsable reply and every
        // other code fall to the default text.
        switch (error) {
            case 1: return "网络超时";
            case 2: return "网络连接失败";
            case 3: return "录音失败";
            case 4: return "服务端错误";
            case 5: return "客户端错误";
            case 6: return "没有检测到说话";
            case 7: return "没有匹配的识别结果";
            case 8: return "识别引擎忙";
            case 9: return "没有录音权限";
            default: return "未知错误";
        }
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }

    public String getDesc() {
        return desc;
    }
}
