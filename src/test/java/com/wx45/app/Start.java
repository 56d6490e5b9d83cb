/*
 * Opens one activity under Robolectric with the shop server running and prints what it shows, so a
 * screen can be inspected without a device. The activity comes from the start.activity property
 * or, when that is empty, the package's first launcher activity; extras come from start.extras.
 * WebViews are made to finish their loads and the looper runs for three seconds so HTTP answers
 * arrive. Then the visible texts and any activity the screen started are printed. The static
 * settle is also the looper-running wait used by the other tests' helpers.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.wx45.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): opens the activity named by -Dstart.activity (the launcher by default) under Robolectric,
 * with the shop server replacement running, and prints the text the opened screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShopServer.start();
        String name = System.getProperty("start.activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (name.isEmpty()) {
            // An ACTION_MAIN intent with the launcher category, limited to the app's own package,
            // is resolved and its first match used; get(0) throws when nothing matches.
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            name = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        // start.extras is a comma-separated list of key=value pairs split at the first '=', so
        // "a=1,b=x=y" gives a="1" and b="x=y". Items without '=' are skipped, and every value is a
        // string.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // The class is loaded by name, so the property must be a fully qualified activity class.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        loadPages(activity.getWindow().getDecorView());
        // Three seconds of looper time let HTTP tasks started during setup show their answers
        // before anything is printed.
        settle(3000);
        System.out.println("=== " + name + " shows:");
        print(activity.getWindow().getDecorView());
        // peek leaves the intent queued; only the first started activity is reported.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("=== and opens " + next.getComponent() + " " + next.getExtras());
        }
    }

    /** Robolectric loads no pages: each WebView's loads (the one under way too) finish at once, as on a device. */
    static void loadPages(View view) {
        if (view instanceof WebView) {
            // The success callbacks run for the load already recorded; then the current URL, if
            // any, is loaded again.
            shadowOf((WebView) view).performSuccessfulPageLoadClientCallbacks();
            if (((WebView) view).getUrl() != null) ((WebView) view).loadUrl(((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) loadPages(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Runs the main looper while background work (HTTP tasks) finishes. */
    static void settle(long millis) throws InterruptedException {
        // Each round idles the main looper, running its due messages, then sleeps 50 ms so
        // background threads can post more. The deadline is checked before each round, so zero or
        // less does nothing and any positive time runs at least once.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so only what is on screen is printed,
        // and empty texts are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof android.webkit.WebView) {
            System.out.println("[web view, last load] " + ((android.webkit.WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
