/*
 * Holds the helpers shared by the shop tests. They open and close the home screen, follow a
 * started intent into its activity, wait for the app's background HTTP work, fake touches and
 * scrolls, and repoint the JVM's HTTP proxy to a recording server or a closed port. The home
 * controller is kept in a static field so closeHome can destroy it after each test. Other helpers
 * write user data straight into local storage, or to the server through HttpMethod, so tests skip
 * the login screens.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.user.UserInfo;
import com.obtevo.app.utils.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test steps shared by the shop tests: follow the screen an activity started, read texts, log in. */
class Steps {
    /**
     * Set by home and cleared by closeHome; only the home opened last is destroyed there.
     */
    private static ActivityController<MainActivity> home;

    /** Opens the shop home on a tab. The app keeps one home, whose tabs are singletons: close it after each test. */
    static MainActivity home(int tab) throws InterruptedException {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) home.get().findViewById(R.id.fl_container)).setCurrentItem(tab);
        idle();
        return home.get();
    }

    /** Opens the activity that `from` started last, checking it is of the expected class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A different class fails with both names shown; when nothing was started, the null intent
        // throws before the comparison.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the app's HTTP tasks have finished and their answers are shown. */
    static void idle() throws InterruptedException {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor on Android, which gives access to
        // its active count and queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counts consecutive rounds with no running task and an empty queue. Three quiet rounds in
        // a row end the wait, and 200 rounds, at least ten seconds, bound it. A busy round resets
        // the count, so quiet, busy, quiet, quiet, quiet takes five rounds.
        for (int quiet = 0, i = 0; quiet < 3 && i < 200; i++) {
            Start.settle(50);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** Points the JVM's HTTP proxy at a loopback server that answers every request with body and adds each
     *  request's line and body to heard. ShopServer.start() points it back; stop the server after. */
    static com.sun.net.httpserver.HttpServer answering(String body, List<String> heard) throws java.io.IOException {
        // Port 0 asks the system for a free loopback port; the second 0 keeps the default backlog.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Each request's URI and UTF-8 body are recorded before the answer is sent.
            heard.add(ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] out = body.getBytes("UTF-8");
            // The length is that of the encoded bytes, not of the String, since the body may hold
            // multibyte characters.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Presses the view at (x, y), holds it past the long-press time and lets go, as a finger does. */
    static void hold(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share the first event's down time so they form one gesture. idleFor moves
        // the looper clock past the long-press timeout plus 200 ms, so the long-press callback
        // fires before the finger lifts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its last row and stops there, as a finger does. */
    static void scrollToEnd(AbsListView.OnScrollListener fragment, ListView list) throws InterruptedException {
        // Selecting the last row, settling 100 ms and then reporting the idle state stand in for a
        // fling that ends at the bottom.
        list.setSelection(list.getCount() - 1);
        Start.settle(100);
        // Any OnScrollListener fits, such as the activity in SpareTest.
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Registers a new user with spares 旧件1..旧件n and stores it as the one logged in. */
    static String newUser(int n) {
        UserInfo user = new UserInfo();
        // The prefix plus eight digits of nanoTime gives an eleven-digit username that differs
        // between calls.
        user.setUsername("135" + String.valueOf(System.nanoTime()).substring(0, 8));
        user.setPassword("pw");
        // Every server call must return result 1, so a failed registration or upload stops the
        // test here.
        assertEquals(1, HttpMethod.newRegister(user).getResult());
        String userId = HttpMethod.login(user).getUser_id();
        for (int i = 1; i <= n; i++) {
            SpareBaseInfo spare = new SpareBaseInfo();
            spare.setGood_title("旧件" + i);
            spare.setUser_id(userId);
            spare.setGoods_st("1");
            assertEquals(1, HttpMethod.upUserSpareInfo(spare).getResult());
        }
        // Only the id is stored locally, not the user info.
        UserUtils.saveUserId(RuntimeEnvironment.getApplication(), userId);
        return userId;
    }

    /** Points the app at a closed port; ShopServer.start() points it back. */
    static void serverDown() throws java.io.IOException {
        // Opening and then closing a socket on port 0 gives a port that was just free and now
        // refuses connections, so requests through the proxy fail fast.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    /** How many receivers of the type wait for the login broadcast. */
    static long receivers(Class<?> type) {
        // Counts receivers registered for the action "com.login" that are instances of type.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.login"))
                .stream().filter(type::isInstance).count();
    }

    /** Leaves the home's tab and comes back to it, so its fragments make their views again. */
    static void leaveAndReturn(MainActivity home, int tab) throws InterruptedException {
        ViewPager tabs = home.findViewById(R.id.fl_container);
        // Switching without smooth scroll is immediate; idling after each switch lets the
        // fragments drop and remake their views.
        tabs.setCurrentItem(0, false);
        idle();
        tabs.setCurrentItem(tab, false);
        idle();
    }

    /** Lets the test's HTTP tasks answer first: an answer that came after the test would reach a stale screen. */
    static void closeHome() throws InterruptedException {
        // Idling before destroy lets pending answers reach the screen that asked for them.
        idle();
        // The lifecycle steps run in order; when no home was opened, they are skipped.
        if (home != null) home.pause().stop().destroy();
        home = null;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        MainActivityTest.collect(view, texts);
        return texts;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void emptyCart() throws java.sql.SQLException {
        // Deletes every row of the goods table in the local database.
        com.obtevo.app.utils.DBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getGoodsInfoDao().deleteBuilder().delete();
    }

    /**
     * Writes login state locally with the password "x" and makes no server call, so userId must
     * already exist on the server for later requests.
     */
    static void login(Activity a, String userId, String phone) {
        UserInfo user = new UserInfo();
        user.setUsername(phone);
        user.setPassword("x");
        UserUtils.saveUserInfo(a, user);
        UserUtils.saveUserId(a, userId);
    }
}
