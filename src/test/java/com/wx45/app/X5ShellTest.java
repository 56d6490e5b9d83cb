/*
 * Drives the X5 shell as its page and the local shop server would. It covers the welcome screen's
 * version check, link routing and the error view, downloads that outlive their screen, an update
 * download that fails, the bridge, the file chooser and the speech button. An X5 WebView wraps a
 * platform WebView, so page() reaches Robolectric's shadow through getView(). The server, storage
 * roots, system properties and speech singletons are static state, and the tests set or reset them
 * themselves before use.
 */
package com.wx45.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.Tencent;
import com.wx45.app.constant.Url;
import com.wx45.app.listener.HtmlCallJavaBaseInterface;
import com.wx45.app.ui.activity.WebViewActivity;
import com.wx45.app.ui.activity.WelcomeActivity;
import com.wx45.app.utils.AppDownloadManager;
import com.wx45.baiduspeechservice.Bk_BaiduSpeechRecognition;
import com.wx45.baiduspeechservice.Speech;
import com.wx45.baiduspeechservice.activity.BdCustomUIDialogActivity;
import com.wx45.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The X5 web shell (ui.activity.*) driven as its page and the server would drive it. */
@RunWith(RobolectricTestRunner.class)
public class X5ShellTest {

    /**
     * msgType is put even when null. The value customer makes the shell run zwKefu once the page
     * finishes loading.
     */
    static WebViewActivity open(String msgType) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("msgType", msgType);
        return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
    }

    /**
     * getView() returns the platform WebView that Robolectric shadows, so evaluated JavaScript and
     * interfaces are read there.
     */
    static ShadowWebView page(WebView x5) {
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    @Test
    public void welcomeChecksVersionThenOpensShell() throws Exception {
        ShopServer.start();
        // The property makes the server report version 2, which must bring up the update notice.
        // The finally block clears it so other tests get the default.
        System.setProperty("shopserver.versionCode", "2");
        try {
            Activity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            AlertDialog notice = null;
            // Waits up to 600 rounds of Start.settle(50) for the notice to show.
            for (int i = 0; i < 600 && notice == null; i++) {
                Start.settle(50);
                notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            }
            assertNotNull("no update notice", notice);
            assertEquals("软件更新", shadowOf(notice).getTitle());
            notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 暂不更新
            shadowOf(Looper.getMainLooper()).idle();
            WebView welcome = a.findViewById(R.id.welcome_webview);
            assertEquals(Url.WELCOME_URL, welcome.getUrl());
            // Progress 100 on the welcome page is what starts the shell and finishes the welcome
            // screen.
            welcome.getWebChromeClient().onProgressChanged(welcome, 100);
            assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        } finally {
            System.clearProperty("shopserver.versionCode");
        }
    }

    @Test
    public void pagesLinksAndErrorPage() {
        WebViewActivity a = open("customer");
        WebView v = a.webView;
        assertEquals(Url.HOME_URL, v.getUrl());
        // Progress 100 triggers the action chosen by msgType customer.
        v.getWebChromeClient().onProgressChanged(v, 100);
        assertEquals("javascript:zwKefu();", page(v).getLastEvaluatedJavascript());
        WebResourceRequest mainFrame = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(Url.HOME_URL); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // A main-frame error swaps the WebView for the error view until refresh is clicked. After
        // refresh, both views are back as they were.
        v.getWebViewClient().onReceivedError(v, mainFrame, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.loaderror).getVisibility());
        a.findViewById(R.id.refresh_btn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.loaderror).getVisibility());
        assertEquals(View.VISIBLE, v.getVisibility());

        // While checkActivities is still off, every start is recorded, so the item link goes to
        // the shop app's package.
        v.getWebViewClient().shouldOverrideUrlLoading(v, "https://item.taobao.com/item.htm?id=1");
        assertEquals("com.taobao.taobao", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        String own = Url.BASE_URL + Url.APP_PACKAGE + "html/home/search/Search.html";
        v.getWebViewClient().shouldOverrideUrlLoading(v, own);
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Other sites open the plain shell with cjs false.
        v.getWebViewClient().shouldOverrideUrlLoading(v, "https://news.example/1.html");
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals(com.wx45.app.WebViewActivity.class.getName(), other.getComponent().getClassName());
        assertFalse(other.getBooleanExtra("cjs", true));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, v.getSettings().getMixedContentMode());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no shop app: the item opens as a page
        v.getWebViewClient().shouldOverrideUrlLoading(v, "https://item.taobao.com/item.htm?id=1");
        assertEquals(com.wx45.app.WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadLinkSavesFile() throws Exception {
        ShopServer.start();
        // the shell saves into the public Download folder, which Robolectric keeps outside its external storage root
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Clears the cached FileProvider roots so they are rebuilt under the root just set.
        WebShellTest.clearFileProviderRoots();
        // The first shell starts a PDF download into a shop subfolder and is destroyed while it
        // runs. Its page still receives onDestroy, and the second shell's apk download must still
        // finish.
        ActivityController<WebViewActivity> left = Robolectric.buildActivity(WebViewActivity.class).setup();
        left.get().downloadFile(Url.BASE_URL + "download/manual.pdf?id=1", android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS) + "/演示店铺");
        left.destroy();   // the user leaves while it downloads
        WebViewActivity a = open(null);
        a.webView.getWebViewClient().shouldOverrideUrlLoading(a.webView,
                "downloadfile:" + Url.BASE_URL + "download/wx45app.apk?type=apk");
        // Waits, up to 600 rounds, for two toasts, one per download.
        for (int i = 0; i < 600 && ShadowToast.shownToastCount() < 2; i++) Start.settle(50);
        assertEquals("javascript:onDestroy()", page(left.get().webView).getLastEvaluatedJavascript());
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // Here the apk callback's first argument is '5', not the plain shell's 'apk'.
        assertTrue(page(a.webView).getLastEvaluatedJavascript().startsWith("javascript:downloadCallback('5',"));
        assertTrue(new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "演示店铺/wx45app.apk").length() > 0);
    }

    @Test
    public void updateDownloadFailureIsTold() throws Exception {
        ShopServer.start();
        // downloadApk asks for a file the server does not have, and resume is then called as an
        // activity would. The failure must show as the update toast.
        AppDownloadManager update = new AppDownloadManager(open(null));
        update.downloadApk(Url.BASE_URL + "download/none.apk", "示例应用2", "下载完成后需授权安装");
        update.resume();
        for (int i = 0; i < 600 && ShadowToast.shownToastCount() == 0; i++) Start.settle(50);
        assertEquals("更新下载失败，请重新打开示例商店再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeQqLoginAndPermission() {
        WebViewActivity a = open(null);
        HtmlCallJavaBaseInterface bridge = (HtmlCallJavaBaseInterface) page(a.webView).getJavascriptInterface("android");
        assertSame(a.webView.getView(), HtmlCallJavaBaseInterface.sWebView);   // WeChat pay answers this page
        bridge.qqLogin();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"openid\":\"B2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:loginResult('{\"openid\":\"B2\"}','QQ')", page(a.webView).getLastEvaluatedJavascript());

        // The permission is already granted, so requestPermission answers through permissionResult
        // with the permission's name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.requestPermission(Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:permissionResult('android.permission.CAMERA')", page(a.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void fileChooserAnswersPage() throws Exception {
        // Storage roots are aligned, and storage and camera permissions granted, before the
        // chooser opens.
        WebShellTest.sameStorage();
        WebViewActivity a = open(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final Uri[][] got = new Uri[1][];
        a.webView.getWebChromeClient().onShowFileChooser(a.webView, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { got[0] = value; }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        assertEquals("file:///sdcard/DCIM/a.jpg", got[0][0].toString());
    }

    /** Keyboard up: the speech button appears; its recognition's final text goes to the page. */
    @Test
    public void speechButtonAnswersPage() throws Exception {
        // The recognizer singleton and the dialog instance are static. Clearing both keeps an
        // earlier test's objects from answering this one.
        java.lang.reflect.Field single = Bk_BaiduSpeechRecognition.class.getDeclaredField("speechRecognition");
        single.setAccessible(true);
        single.set(null, null);
        BdCustomUIDialogActivity.instance = null;
        // The property fixes the recognized text that the page must receive.
        System.setProperty("baidu.speech.text", "打开购物车");
        Speech.microphone(8000);
        final WebViewActivity a = open(null);
        // A 200 px display plus a global-layout pass makes the shell see the keyboard and show
        // start_rec.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(200);   // the keyboard covers the rest
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(200);
        a.webView.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.findViewById(R.id.start_rec).performClick();
        final Intent[] started = new Intent[1];
        // Speech.waitFor repeats the check until it holds. The lambda stores the started intent
        // through a one-slot array.
        Speech.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        BdCustomUIDialogActivity dialog = Robolectric.buildActivity(BdCustomUIDialogActivity.class, started[0]).setup().get();
        Speech.waitFor(() -> page(a.webView).getLastEvaluatedJavascript() != null);
        // Stopping recognition finishes the dialog. The final text is the last thing evaluated in
        // the page.
        dialog.findViewById(com.wx45.baiduspeechservice.R.id.btn_stoprec).performClick();
        Speech.waitFor(dialog::isFinishing);
        assertEquals("javascript:audioTextResult('打开购物车')", page(a.webView).getLastEvaluatedJavascript());
    }
}
