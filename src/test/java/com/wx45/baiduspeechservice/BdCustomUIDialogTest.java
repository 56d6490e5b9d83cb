package com.wx45.baiduspeechservice;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.wx45.baiduspeechservice.activity.BdCustomUIDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BdCustomUIDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private Bk_BaiduSpeechRecognition bk;

    @Before
    public void setUp() throws Exception {
        Field single = Bk_BaiduSpeechRecognition.class.getDeclaredField("speechRecognition");
        single.setAccessible(true);
        single.set(null, null);
        bk = Bk_BaiduSpeechRecognition.getInstance();
        bk.init(app);
        bk.defaultUiResult((words, recogResult, type, fileName) -> results.add(type + ":" + words[0] + ":" + fileName));
        System.setProperty("baidu.speech.text", "打开购物车");
    }

    /** As the web view starts it: the dialog opens, shows the words, stop gives the final result to the caller. */
    @Test
    public void dialogListensShowsResultAndCloses() throws Exception {
        Speech.microphone(8000);
        bk.start(null);
        Intent[] started = new Intent[1];
        Speech.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        BdCustomUIDialogActivity dialog = Robolectric.buildActivity(BdCustomUIDialogActivity.class, started[0]).setup().get();
        TextView title = dialog.findViewById(R.id.tv_title);
        Speech.waitFor(() -> !results.isEmpty());
        assertEquals("0:打开购物:", results.get(0));
        assertEquals(results.get(results.size() - 1).split(":")[1], title.getText().toString());

        dialog.findViewById(R.id.btn_stoprec).performClick();
        Speech.waitFor(dialog::isFinishing);
        assertEquals("打开购物车", title.getText().toString());
        assertTrue(results.get(results.size() - 1), results.get(results.size() - 1).matches("1:打开购物车:android_bd_\\d+\\.pcm"));
    }

    /** Silence: the dialog shows the error and its button starts listening again. */
    @Test
    public void errorTurnsButtonIntoRetry() throws Exception {
        Speech.microphone(0);
        ActivityController<BdCustomUIDialogActivity> controller = Robolectric.buildActivity(BdCustomUIDialogActivity.class).setup();
        BdCustomUIDialogActivity dialog = controller.get();
        Button button = dialog.findViewById(R.id.btn_stoprec);
        TextView title = dialog.findViewById(R.id.tv_title);
        bk.start(null);
        button.performClick();
        Speech.waitFor(() -> "0".equals(button.getHint().toString()));
        assertEquals("错误!!!", title.getText().toString());
        assertEquals("重新识别", button.getText().toString());
        assertEquals("没有检测到说话(6)", ((TextView) dialog.findViewById(R.id.tv_bdhint)).getText().toString());

        button.performClick();
        assertEquals("2", button.getHint().toString());
        assertEquals("倾听中。。。", title.getText().toString());
        controller.pause().destroy();
    }
}
