/*
 * Drives the plain web shell the way its page, WeChat and QQ reach it. It covers lifecycle calls
 * into the page, the back key, link routing, a checked apk download, login and pay answers, and
 * the file chooser. The static helpers open a shell, reach its shadow WebView and build main-frame
 * GET requests; other test classes reuse sameStorage and clearFileProviderRoots. Robolectric
 * records the callbacks the shell passes to evaluateJavascript, and the tests answer them by hand
 * with the reply the page would give.
 */
package com.wx45.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import android.support.v4.content.FileProvider;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tauth.Tencent;
import com.wx45.app.constant.Url;
import com.wx45.app.listener.HtmlCallJavaBaseInterface;
import com.wx45.app.utils.FileUtils;
import com.wx45.app.wxapi.WXPayEntryActivity;
import com.wx45.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The plain web shell (com.wx45.app.WebViewActivity) driven as its page, WeChat and QQ would drive it. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * A null url leaves the extra out, so the shell loads its default page;
     * pageLifecycleAndBackKey sees HOME_URL there.
     */
    static WebViewActivity open(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        if (url != null) i.putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
    }

    static ShadowWebView web(WebViewActivity a) {
        return shadowOf(a.getWebView());
    }

    /**
     * A minimal request for shouldOverrideUrlLoading: main frame, GET, with a gesture and no
     * headers. Only the URL varies.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Robolectric gives each test new storage folders, kept apart from the storage root, while FileUtils' folder and
     * FileProvider's roots are static, made in the first test that used them: line them up as on a device.
     */
    static void sameStorage() throws Exception {
        // Going up two levels from FileUtils.APP_SDCARD_PATH gives the root that path was built
        // under. Setting it as the storage root puts the app folder inside this test's storage
        // again.
        ShadowEnvironment.setExternalStorageDirectory(new File(FileUtils.APP_SDCARD_PATH).getParentFile().getParentFile().toPath());
        clearFileProviderRoots();
    }

    /** FileProvider keeps the roots of the first test that used it; each test has its own folders. */
    static void clearFileProviderRoots() throws Exception {
        // sCache is a private static map of FileProvider. Reflection empties it so the next lookup
        // rebuilds the roots from this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void pageLifecycleAndBackKey() {
        // Only create() runs first, so the initial load can be checked before resume sends onShow.
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class).create();
        WebViewActivity a = c.get();
        assertEquals(Url.HOME_URL, web(a).getLastLoadedUrl());
        c.start().resume();
        // Resume and pause each load a javascript: URL, onShow and then onHide, which tells the
        // page its visibility.
        assertEquals("javascript:onShow()", web(a).getLastLoadedUrl());
        c.pause();
        assertEquals("javascript:onHide()", web(a).getLastLoadedUrl());
        a.getWebView().loadUrl(Url.HOME_URL);
        // Back is first offered to the page as onKeyUp('4'), 4 being KEYCODE_BACK. The shell then
        // waits for the evaluation's reply before acting.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:onKeyUp('4')", web(a).getLastEvaluatedJavascript());
        // A "null" reply means the page did not handle back. On the home page this shows the
        // press-again toast instead of finishing.
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        WebViewActivity b = open(Url.BASE_URL + Url.APP_PACKAGE + "html/user/order.html");
        b.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        web(b).getLastEvaluatedJavascriptCallback().onReceiveValue("true");   // the page handled back
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(b.isFinishing());
        // A second back on the order page that the page leaves unhandled finishes the shell once
        // the looper runs.
        web(b).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
    }

    @Test
    public void linksGoToTheirApps() {
        WebViewActivity a = open(null);
        WebView v = a.getWebView();
        ShadowActivity s = shadowOf(a);
        // tel links return true, so they are not loaded, and start an activity with the same tel
        // URI.
        assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(v, request("tel:10086")));
        assertEquals("tel:10086", s.getNextStartedActivity().getDataString());
        // sms: becomes smsto:, and the percent-encoded body is decoded into the sms_body extra.
        web(a).getWebViewClient().shouldOverrideUrlLoading(v, request("sms:10086?body=%E4%BD%A0%E5%A5%BD"));
        Intent sms = s.getNextStartedActivity();
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("你好", sms.getStringExtra("sms_body"));
        // Pay pages load in place, with a Referer header added for the payment site.
        web(a).getWebViewClient().shouldOverrideUrlLoading(v, request("https://wx.tenpay.com/pay?id=1"));
        assertEquals("https://www.mall.example", web(a).getLastAdditionalHttpHeaders().get("Referer"));
        String goods = Url.BASE_URL + Url.APP_PACKAGE + "html/home/search/goodsInfo.html?id=3";
        // Links to the app's own pages under BASE_URL plus APP_PACKAGE open a new shell carrying
        // the url, with cjs set to true.
        web(a).getWebViewClient().shouldOverrideUrlLoading(v, request(goods));
        Intent next = s.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(goods, next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("cjs", false));
    }

    /** A link to another site (here a shop item, with no shop app to take it) opens a shell without the bridge. */
    @Test
    public void outsideLinkOpensWithoutBridge() {
        // startActivity now fails for intents that nothing resolves, so the item link finds no
        // shop app and falls back to a shell.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewActivity a = open(null);
        assertNotNull(web(a).getJavascriptInterface("android"));
        // The first shell has the bridge and compatibility mixed content. The shell opened for the
        // outside link must have neither the bridge nor file access.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, a.getWebView().getSettings().getMixedContentMode());
        String item = "https://item.taobao.com/item.htm?id=1";
        assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(a.getWebView(), request(item)));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(item, next.getStringExtra("url"));
        WebViewActivity b = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertNull(web(b).getJavascriptInterface("android"));
        assertFalse(b.getWebView().getSettings().getAllowFileAccess());
    }

    @Test
    public void downloadLinkFetchesCheckedApkAndInstallsIt() throws Exception {
        // The server, the storage roots, storage permissions and install permission must all be in
        // place before an installer intent can appear.
        ShopServer.start();
        sameStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        String apk = Url.BASE_URL + "download/wx45app.apk";
        InputStream in = new URL(apk).openStream();
        // MD5 of the served apk as 32 hex digits, zero-padded by %032x. The shell checks the
        // downloaded file against this md5 query value.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(in.readAllBytes())));
        in.close();
        WebViewActivity a = open(null);
        web(a).getWebViewClient().shouldOverrideUrlLoading(a.getWebView(),
                request("downloadfile:" + apk + "?type=apk&md5=" + md5));
        Intent install = null;
        // Polls up to 600 rounds of 50 ms, idling each round so the download's completion work
        // runs, until an activity start is recorded.
        for (int i = 0; i < 600 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no install started", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The page is also told through downloadCallback, with apk as the first argument.
        assertTrue(web(a).getLastEvaluatedJavascript().startsWith("javascript:downloadCallback('apk',"));
    }

    @Test
    public void qqLoginAnswerReachesPage() {
        WebViewActivity a = open(null);
        ((HtmlCallJavaBaseInterface) web(a).getJavascriptInterface("android")).qqLogin();
        // Idling first lets a posted login start run before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        // The login result carries the JSON under Tencent.KEY_RESPONSE. The shell passes it
        // unchanged to loginResult, with QQ as the source.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"openid\":\"A1\",\"access_token\":\"T\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("javascript:loginResult('{\"openid\":\"A1\",\"access_token\":\"T\"}','QQ')",
                web(a).getLastEvaluatedJavascript());
    }

    @Test
    public void weChatPayResultReachesPage() {
        WebViewActivity a = open(null);
        // Builds the pay response as WeChat sends it: errCode 0 written into a bundle together
        // with the token key, and addressed to this app's WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.wx45.app";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = b;
        // The wrapper reports WeChat's package name, so the message is sent as coming from WeChat.
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() { return "com.tencent.mm"; }
        }, args);
        Intent fromWx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, fromWx).setup().get();
        // errCode 0 reaches the page as payResult('1','WX') and the user as a toast, and the entry
        // activity finishes at once.
        assertEquals("javascript:payResult('1','WX')", web(a).getLastEvaluatedJavascript());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void fileChooserAnswersPage() {
        WebViewActivity a = open(null);
        // The one-slot holder lets the anonymous callback hand its value out to the test.
        final Uri[][] got = new Uri[1][];
        web(a).getWebChromeClient().onShowFileChooser(a.getWebView(), new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { got[0] = value; }
        }, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The chosen content URI comes back to the page as a one-element array.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", got[0][0].toString());
    }
}
