/*
 * Robolectric tests for login, registration, personal info and version checks against a local
 * ShopServer, which is started before each test; Steps.closeHome runs after each test. Server
 * replies arrive on a background thread, so the toast and alert helpers poll with Start.settle(50)
 * up to 100 times until the wanted toast or dialog shows. login and register fill a screen's
 * fields and submit them, and personalInfo chains a successful login with opening the info screen.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.AlertDialog;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obtevo.app.utils.UserUtils;
import com.wx45.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @org.junit.After
    public void close() throws Exception {
        Steps.closeHome();
    }

    @Before
    public void server() {
        // Runs before every test. The request-body test also restarts the server after stopping
        // its own.
        ShopServer.start();
    }

    /** Runs the main looper until the latest toast reads want (HTTP answers arrive on a background thread). */
    static void toast(String want) throws Exception {
        // At most 100 rounds. If the wanted text never shows, the final assertEquals reports the
        // latest toast instead.
        for (int i = 0; i < 100 && !want.equals(ShadowToast.getTextOfLatestToast()); i++) Start.settle(50);
        assertEquals(want, ShadowToast.getTextOfLatestToast());
    }

    static AlertDialog alert() throws Exception {
        // Returns null if no dialog shows within 100 rounds, so the caller fails when it first
        // uses the result.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) Start.settle(50);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static LoginActivity login(String user, String pass, boolean remember) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editText1user)).setText(user);
        ((EditText) a.findViewById(R.id.editText2pass)).setText(pass);
        ((CheckBox) a.findViewById(R.id.checkBox1login)).setChecked(remember);
        // Only submits the form. The reply comes later, so callers wait with toast before checking
        // anything the reply changes.
        a.findViewById(R.id.button1login).performClick();
        return a;
    }

    @Test
    public void loginRemembersThePasswordAndBroadcasts() throws Exception {
        final List<String> heard = new ArrayList<>();
        // The receiver records every matching action, so the final list shows that the broadcast
        // was sent exactly once.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { heard.add(i.getAction()); }
        }, new IntentFilter("com.login"));
        Activity a = login("13700000000", "111111", true);
        toast("登录成功！");
        assertTrue(a.isFinishing());
        assertEquals("3", UserUtils.getStoreUserId(a));
        assertEquals("[com.login]", heard.toString());
        // A fresh login screen must show the remembered password, because the remember box was
        // checked.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("111111", ((EditText) again.findViewById(R.id.editText2pass)).getText().toString());
    }

    @Test
    public void loginResultCodesGiveTheirMessages() throws Exception {
        // isFinishing is read right after the click, before the failure reply has been handled.
        assertFalse(login("13700000000", "wrong", false).isFinishing());
        toast("登录失败！请检查用户名和密码");
        login("13300000009", "111111", false);
        toast("用户名不存在！");
        // A password made of one space must count as missing.
        login("13700000000", " ", false);
        toast("请补全信息！");
    }

    static RegisterActivity register(String phone, String pass) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edittext_register_phonenum)).setText(phone);
        ((EditText) a.findViewById(R.id.edittext_register_password)).setText(pass);
        // register is called directly with a null View, so the click wiring of the button is not
        // part of these tests.
        a.register(null);
        return a;
    }

    @Test
    public void registerOnceOnly() throws Exception {
        // "15" followed by the first nine digits of nanoTime gives an eleven-digit number that
        // differs from run to run. That lets the first registration succeed and the second one,
        // with the same number, be refused.
        String phone = "15" + String.valueOf(System.nanoTime()).substring(0, 9);
        Activity a = register(phone, "pw1");
        toast("注册成功！");
        assertTrue(a.isFinishing());
        assertFalse(register(phone, "pw2").isFinishing());
        toast("该账号已被注册！");
    }

    @Test
    public void registerChecksThePhonePattern() throws Exception {
        // A number that begins with 12 is expected to fail the phone pattern.
        register("12000000000", "pw");
        toast("请输入正确的手机号码！");
    }

    @Test
    public void passwordsTravelInTheRequestBodyNotTheAddress() throws Exception {
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Steps.answering returns this fixed reply to every request and records each request into
        // heard.
        com.sun.net.httpserver.HttpServer server = Steps.answering("{\"result\":\"0\"}", heard);
        try {
            login("13700000000", "111111", false);
            toast("登录失败！请检查用户名和密码");
            register("15000000001", "pw1");
            // Waits until both requests, the login and the registration, have been recorded.
            for (int i = 0; i < 100 && heard.size() < 2; i++) Start.settle(50);
        } finally {
            server.stop(0);
            ShopServer.start();
        }
        assertEquals(2, heard.size());
        for (String request : heard) {
            // The first space-separated field of each request must not contain passwd, while the
            // whole line must end with passwd= followed by the submitted password.
            assertFalse(request, request.split(" ")[0].contains("passwd"));
            assertTrue(request, request.matches(".* passwd=(111111|pw1)"));
        }
    }

    /** Logs in as user 2 and opens the personal info screen. */
    static PersonalInfoActivity personalInfo() throws Exception {
        login("13900000000", "654321", false);
        toast("登录成功！");
        return Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
    }

    @Test
    public void personalInfoShowsTheUser() throws Exception {
        PersonalInfoActivity a = personalInfo();
        assertEquals("13900000000", ((TextView) a.findViewById(R.id.personal_info_head_username)).getText().toString());
    }

    @Test
    public void personalInfoChecksForANewVersion() throws Exception {
        PersonalInfoActivity a = personalInfo();
        a.findViewById(R.id.layout_check_version_in_mine_center).performClick();
        toast("当前已是最新版本！");
        // With this property set, the second check must offer an update, after the first check
        // reported the app as current.
        System.setProperty("shopserver.versionCode", "2");
        WebShellTest.clearFileProviderRoots();
        try {
            a.findViewById(R.id.layout_check_version_in_mine_center).performClick();
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent install = null;
            // settle(50) sits in the update part of the for loop, so the started-activity queue is
            // polled up to 100 times until the install intent appears.
            for (int i = 0; i < 100 && install == null; i++, Start.settle(50)) install = shadowOf(a).getNextStartedActivity();
            // The download must end in an install intent whose type is the Android package type.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Cleared in finally, so a failed assertion does not carry the newer version into
            // later tests.
            System.clearProperty("shopserver.versionCode");
        }
    }

    @Test
    public void personalInfoLogsOut() throws Exception {
        PersonalInfoActivity a = personalInfo();
        a.findViewById(R.id.personal_info_logout).performClick();
        toast("退出登录成功");
        // Logging out must clear the stored user id to null, not just open the login screen.
        assertEquals(null, UserUtils.getStoreUserId(a));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutOpensFromPersonalInfoAndCloses() {
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.layout_about_w45_in_mine_center).performClick();
        // The About screen is built from the exact intent the info screen started, so any extras
        // carried by that intent reach it.
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // Called directly as a click handler, with a null view.
        a.finishActivity(null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeOffersANewerVersionOnStart() throws Exception {
        System.setProperty("shopserver.versionCode", "3");
        try {
            // With version 3 set, the home screen must ask about updating when it starts.
            Steps.home(0);
            assertEquals("检查到新版本，是否更新？", shadowOf(alert()).getMessage().toString());
        } finally {
            System.clearProperty("shopserver.versionCode");
            // closeHome runs here and again in close after the test.
            Steps.closeHome();
        }
    }
}
