/*
 * Base of the plug-in tests. Before each test it builds a fresh host activity, disallows
 * package-install requests, clears the shared answer list and starts the host on that activity.
 * Tests call plug-ins through HOST and read results from its answer list. await runs the main
 * looper until the wanted answer appears.
 */
package uts;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import uts.example.UtsHostActivity;
import uts.example.UtsHostExample;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page side of the uni-app x plug-in tests: the host activity, page values and the waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class UtsHost {
    /**
     * Static and shared by every test, so anything it keeps outlives a single test.
     */
    protected static final UtsHostExample HOST = UtsHostExample.INSTANCE;
    protected UtsHostActivity activity;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(UtsHostActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        HOST.getAnswers().clear();
        HOST.start(activity);
    }

    protected void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /** A JS object literal: obj("k", v, "k2", v2). */
    protected static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys sit at even positions with their values after them, and insertion order is kept. An
        // odd count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    protected static Function1<List<?>, Unit> js(String name) {
        return HOST.js(name);
    }

    /** Runs the main thread (and its clock) until an answer starting with [prefix] has come; returns it. */
    protected String await(String prefix) {
        return await(prefix, 1);
    }

    /** The nth answer (from 1) that starts with [prefix]. */
    protected String await(String prefix, int nth) {
        // Allows at most 3000 rounds of 50 ms of looper time, about 150 s of clock, before the
        // assertion fails and lists the answers seen.
        for (int i = 0; i < 3000 && answers(prefix).size() < nth; i++) settle(50);
        assertTrue(prefix + " x" + nth + " in " + HOST.getAnswers(), answers(prefix).size() >= nth);
        return answers(prefix).get(nth - 1);
    }

    protected List<String> answers(String prefix) {
        List<String> out = new ArrayList<>();
        // Copies under the list's own lock, so the scan sees a consistent list.
        synchronized (HOST.getAnswers()) {
            for (String a : HOST.getAnswers()) if (a.startsWith(prefix)) out.add(a);
        }
        return out;
    }

    protected static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            // The real sleep gives background threads, such as the camera device, time to post
            // work before the looper is drained again.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<Object> list(Object... items) {
        return Arrays.asList(items);
    }
}
