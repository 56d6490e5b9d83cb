/*
 * Drives the speech recognition singleton end to end with Robolectric's fake microphone. Each test
 * starts a session, opens the dialog activity from the intent the session launched (or builds it
 * directly), waits on the main looper for results and then presses the dialog's button. Results
 * reach the test through the callback set in setUp, recorded as type, first word and file name
 * joined by colons. The singleton is rebuilt before every test, and the second test swaps the
 * uploader singleton for a stub that only records upload sizes.
 */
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
        // Clearing the static singleton field makes getInstance build a fresh object, so no
        // listener or state is carried over from an earlier test.
        Field single = Bk_BaiduSpeechRecognition.class.getDeclaredField("speechRecognition");
        single.setAccessible(true);
        single.set(null, null);
        BdCustomUIDialogActivity.instance = null; // a dialog another test left open
        bk = Bk_BaiduSpeechRecognition.getInstance();
        bk.init(app);
        // A partial result is then recorded as "0:打开购物:" with an empty file name, and a final one
        // as "1:打开购物车:android_bd_123.pcm".
        bk.defaultUiResult((words, recogResult, type, fileName) -> results.add(type + ":" + words[0] + ":" + fileName));
        // The tests below expect this text as the final recognized words.
        System.setProperty("baidu.speech.text", "打开购物车");
    }

    /** As the web view starts it: the dialog opens, shows the words, stop gives the final result to the caller. */
    @Test
    public void dialogListensShowsResultAndCloses() throws Exception {
        Speech.microphone(8000);
        bk.start(null);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled for, and the dialog is
        // then built from that same intent.
        Speech.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        BdCustomUIDialogActivity dialog = Robolectric.buildActivity(BdCustomUIDialogActivity.class, started[0]).setup().get();
        TextView title = dialog.findViewById(R.id.tv_title);
        Speech.waitFor(() -> !results.isEmpty());
        assertEquals("0:打开购物:", results.get(0));
        // The title follows the newest partial result: its text equals the word part of the last
        // recorded line.
        assertEquals(results.get(results.size() - 1).split(":")[1], title.getText().toString());

        dialog.findViewById(R.id.btn_stoprec).performClick();
        // Pressing stop ends the session, after which the dialog finishes itself.
        Speech.waitFor(dialog::isFinishing);
        assertEquals("打开购物车", title.getText().toString());
        assertTrue(results.get(results.size() - 1), results.get(results.size() - 1).matches("1:打开购物车:android_bd_\\d+\\.pcm"));
    }

    /** Two sessions in a row: the second uploads no more audio than the microphone gave it. */
    @Test
    public void eachSessionUploadsItsOwnAudio() throws Exception {
        // Counts every byte the fake microphone hands out, so the final check can compare an
        // upload's size with what was actually read.
        java.util.concurrent.atomic.AtomicLong read = new java.util.concurrent.atomic.AtomicLong();
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Speech.pcm(data, offset, size, 8000);
                read.addAndGet(size);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return -1;
                }
                return size;
            }
        });
        List<Integer> uploads = new java.util.concurrent.CopyOnWriteArrayList<>();
        Field manger = com.wx45.app.utils.OKManger.class.getDeclaredField("manger");
        manger.setAccessible(true);
        // Replacing the static instance with a stub keeps the test off the network and records the
        // length of each upload.
        manger.set(null, new com.wx45.app.utils.OKManger() {
            @Override
            public void sendBytesByPostMethod(String url, String name, String fileName, byte[] data, StringCallback callBack) {
                uploads.add(data.length);
            }
        });
        long before = 0;
        try {
            for (int session = 1; session <= 2; session++) {
                // Taken at the start of each session; after the loop it marks the point where the
                // second session began reading.
                before = read.get();
                results.clear();
                bk.start(null);
                Intent[] started = new Intent[1];
                Speech.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
                ActivityController<BdCustomUIDialogActivity> dialog =
                        Robolectric.buildActivity(BdCustomUIDialogActivity.class, started[0]).setup();
                Speech.waitFor(() -> !results.isEmpty());
                dialog.get().findViewById(R.id.btn_stoprec).performClick();
                // Copied into a final local because the lambda cannot capture the changing loop
                // variable.
                final int done = session;
                Speech.waitFor(() -> uploads.size() == done);
                // Closes this session's dialog before the next start, so the second session is
                // checked against a newly opened dialog.
                dialog.pause().stop().destroy();
            }
        } finally {
            // Runs even if a wait times out, so the stub never outlives this test.
            manger.set(null, null);
        }
        // The second upload must fit within the bytes read since session two began; any audio from
        // session one would push it over that count.
        assertTrue(uploads + " of " + (read.get() - before), uploads.get(1) <= read.get() - before);
    }

    /** Silence: the dialog shows the error and its button starts listening again. */
    @Test
    public void errorTurnsButtonIntoRetry() throws Exception {
        // Amplitude 0 makes every read all zeros, which is silence.
        Speech.microphone(0);
        // Built without an intent, so the dialog exists before start is called.
        ActivityController<BdCustomUIDialogActivity> controller = Robolectric.buildActivity(BdCustomUIDialogActivity.class).setup();
        BdCustomUIDialogActivity dialog = controller.get();
        Button button = dialog.findViewById(R.id.btn_stoprec);
        TextView title = dialog.findViewById(R.id.tv_title);
        bk.start(null);
        button.performClick();
        // The button's hint carries a state code, and the test polls it: "0" appears once the
        // error is shown.
        Speech.waitFor(() -> "0".equals(button.getHint().toString()));
        assertEquals("错误!!!", title.getText().toString());
        assertEquals("重新识别", button.getText().toString());
        // The hint line shows the error text together with its code, 6 here.
        assertEquals("没有检测到说话(6)", ((TextView) dialog.findViewById(R.id.tv_bdhint)).getText().toString());

        // In the error state a click starts listening again at once: the hint reads "2" with no
        // wait needed.
        button.performClick();
        assertEquals("2", button.getHint().toString());
        assertEquals("倾听中。。。", title.getText().toString());
        controller.pause().destroy();
    }
}
