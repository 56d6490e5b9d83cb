/*
 * Checks two pieces that need no running recognizer: how RecogResult parses the engine's JSON, and
 * how NluRecogParams turns the default shared preferences into request parameters.
 */
package com.wx45.baiduspeechservice;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.wx45.baiduspeechservice.recognization.RecogResult;
import com.wx45.baiduspeechservice.recognization.nlu.NluRecogParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecogRulesTest {

    @Test
    public void resultParsing() {
        // The results array keeps its order, result_type "final_result" marks the last result, and
        // error 0 means no error.
        RecogResult last = RecogResult.parseJson("{\"results_recognition\":[\"你好\",\"你号\"],\"result_type\":\"final_result\",\"error\":0}");
        assertTrue(last.isFinalResult());
        assertFalse(last.hasError());
        assertArrayEquals(new String[]{"你好", "你号"}, last.getResultsRecognition());

        // Error 7 with sub-error 7001 maps to the fixed message below, not to the JSON's desc
        // field.
        RecogResult failed = RecogResult.parseJson("{\"error\":7,\"sub_error\":7001,\"desc\":\"No match\"}");
        assertTrue(failed.hasError());
        assertEquals("没有匹配的识别结果", failed.getErrorMessage());
        // Text that is not JSON still yields a result object, which reports an error.
        assertTrue(RecogResult.parseJson("not json").hasError());
    }

    /** Unset settings are not sent, numbers go as numbers, semantics are on unless switched off. */
    @Test
    public void nluParamsFromSettings() {
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        // commit writes synchronously, so the fetch below sees both values.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("infile", "").putString("pid", "1536").commit();
        Map<String, Object> params = new NluRecogParams(screen).fetch();
        // The stored string "1536" comes back as the integer 1536; "nlu" was never written, so it
        // gets its default.
        assertEquals(1536, params.get("pid"));
        assertEquals("enable", params.get("nlu"));
        assertFalse(params.containsKey("infile"));

        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("nlu", false).commit();
        assertEquals("disable", new NluRecogParams(screen).fetch().get("nlu"));
    }
}
