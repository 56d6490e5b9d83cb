/*
 * Runs two recognition screens end to end under Robolectric and reads their state only from
 * visible text: the button label, the result field and the log. One screen is fed a PCM file named
 * in the settings, the other the fake microphone. Each test waits on the main looper until the log
 * or the button shows that recognition has finished.
 */
package com.wx45.baiduspeechservice;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.wx45.baiduspeechservice.activity.ActivityAllRecog;
import com.wx45.baiduspeechservice.activity.ActivityNlu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecogScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads a view's current text; the tests poll this through Speech.waitFor.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Audio from the file set in the settings, as long speech (no end on quiet): the file's end ends it. */
    @Test
    public void allRecogRecognizesFileAsLongSpeech() throws Exception {
        // The text this test expects the recognition to return.
        System.setProperty("baidu.speech.text", "查询订单");
        File pcm = tmp.newFile("speech.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // Writes 48000 bytes of 16-bit tone, which is 24000 samples or 1.5 s at 16 kHz, to a
            // temporary file.
            out.write(Speech.pcm(new byte[48000], 0, 48000, 8000));
        }
        final ActivityAllRecog screen = Robolectric.buildActivity(ActivityAllRecog.class).setup().get();
        // The settings are committed before the click, so the recognition started by the click
        // uses this file path and the zero endpoint timeout.
        PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putString("infile", pcm.getPath()).putString("vad.endpoint-timeout", "0").commit();
        screen.findViewById(R.id.btn_recog).performClick();
        // The label changes right after the click, with no wait.
        assertEquals("停止录音", text(screen, R.id.btn_recog));
        // The end of recognition shows up in the log as the idle message, so the test waits for
        // that.
        Speech.waitFor(() -> text(screen, R.id.txt_log).contains("识别引擎空闲"));
        assertEquals("查询订单", text(screen, R.id.txt_result));
        assertEquals("开始录音", text(screen, R.id.btn_recog));
        assertTrue(text(screen, R.id.txt_log), text(screen, R.id.txt_log).contains("识别结束，结果是“查询订单”"));
        assertTrue(text(screen, R.id.txt_log).contains("长语音识别结束"));
    }

    /** Microphone: the stop button ends the recording; the result comes with its online semantics. */
    @Test
    public void nluRecognizesUntilStopped() throws Exception {
        System.setProperty("baidu.speech.text", "打电话给赵六");
        Speech.microphone(8000);
        final ActivityNlu screen = Robolectric.buildActivity(ActivityNlu.class).setup().get();
        // The first click comes only after the log reports that the offline resources have loaded.
        Speech.waitFor(() -> text(screen, R.id.txt_log).contains("离线命令词资源加载成功"));
        screen.findViewById(R.id.btn_recog).performClick();
        // The first click starts recording, and a non-empty result field shows that speech is
        // coming through; the second click then stops recording.
        Speech.waitFor(() -> text(screen, R.id.txt_result).length() > 0);
        screen.findViewById(R.id.btn_recog).performClick();
        Speech.waitFor(() -> text(screen, R.id.btn_recog).equals("开始录音"));
        assertEquals("打电话给赵六", text(screen, R.id.txt_result));
        // The semantic result is logged as JSON whose raw_text repeats the recognized words.
        assertTrue(text(screen, R.id.txt_log), text(screen, R.id.txt_log).contains("语义解析结果：{\"raw_text\":\"打电话给赵六\""));
    }
}
