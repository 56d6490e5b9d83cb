/*
 * Bridges page JavaScript to native features. A @JavascriptInterface method starts QQ login,
 * WeChat pay, speech input, a permission request, the map picker or a PDF view, and results return
 * as javascript: calls that callPage runs on the UI thread. Each instance serves one shell, and
 * callPage picks its target by whether x5WebView is null. The static WeChat API and sWebView are
 * shared by all instances and outlive them.
 */
package com.wx45.app.listener;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tbruyelle.rxpermissions.Permission;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.wx45.app.WebViewActivity;
import com.wx45.app.bean.SelectLocationInfo;
import com.wx45.app.ui.activity.MapActivity;
import com.wx45.app.ui.activity.PDFActivity;
import com.wx45.app.ui.activity.base.BaseWebViewActivity;
import com.wx45.app.utils.PermissionsUtils;
import com.wx45.app.utils.ZwApplication;
import com.wx45.baiduspeechservice.Bk_BaiduSpeechRecognition;
import com.wx45.baiduspeechservice.recognization.RecogResult;

/**
 * 页面调用原生的接口，以 "android" 注入 WebView；两个网页壳共用：
 * com.wx45.app.WebViewActivity（系统 WebView）与 ui.activity.WebViewActivity（X5 WebView）
 */
public class HtmlCallJavaBaseInterface {
    //微信开放平台 AppID、QQ 互联 AppID（占位值，发布时换成申请到的值）
    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String QQ_APP_ID = "1000000000";

    /**
     * Created on first use by getWxApi and then kept for the life of the process.
     */
    private static IWXAPI wxApi;
    //接收微信支付结果的页面
    public static WebView sWebView;

    private final Activity activity;
    /**
     * Only one of the two pairs below is set, depending on which constructor ran, so methods that
     * use one pair assume the matching shell.
     */
    private WebViewActivity webViewActivity;
    private WebView webView;
    private BaseWebViewActivity x5Activity;
    private com.tencent.smtt.sdk.WebView x5WebView;

    public HtmlCallJavaBaseInterface(Activity activity, WebViewActivity webViewActivity, WebView webView) {
        this.activity = activity;
        this.webViewActivity = webViewActivity;
        this.webView = webView;
        // The newest instance wins: sWebView always points at the page of the most recently built
        // system-shell instance.
        sWebView = webView;
    }

    public HtmlCallJavaBaseInterface(Activity activity, BaseWebViewActivity x5Activity, com.tencent.smtt.sdk.WebView webView) {
        this.activity = activity;
        this.x5Activity = x5Activity;
        this.x5WebView = webView;
        // sWebView changes only when the X5 view is backed by a plain system WebView; otherwise it
        // keeps whatever an earlier instance stored.
        if (webView.getView() instanceof WebView) sWebView = (WebView) webView.getView();
    }

    //在主线程调用页面的 js
    private void callPage(final String js) {
        // evaluateJavascript must run on the UI thread, but bridge methods are called on a WebView
        // background thread, so every result is posted here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (x5WebView != null) {
                    x5WebView.evaluateJavascript(js, null);
                } else {
                    webView.evaluateJavascript(js, null);
                }
            }
        });
    }

    //微信 API；微信回调时进程可能是新起的，所以按需创建并注册
    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            // Uses the application context because the calling activity may be gone when WeChat
            // reports back; registerApp then ties the API to WX_APP_ID.
            wxApi = WXAPIFactory.createWXAPI(ZwApplication.getAppContext(), WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }

    //QQ 登录：结果经 QQUIListener 回到页面的 loginResult
    @JavascriptInterface
    public void qqLogin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IUiListener listener;
                // The X5 shell overrides onComplete to forward the raw response text to the page,
                // while the system shell uses QQUIListener unchanged.
                if (x5Activity != null) {
                    listener = new QQUIListener(activity) {
                        @Override
                        public void onComplete(Object response) {
                            callPage("javascript:loginResult('" + response + "','QQ')");
                        }
                    };
                    // The listener is handed to the shell before login() is called, so it is in
                    // place before any result can arrive.
                    x5Activity.setTencentAuth(listener);
                } else {
                    listener = new QQUIListener(activity);
                    webViewActivity.setQqLoginListener(listener);
                }
                Tencent.createInstance(QQ_APP_ID, activity).login(activity, "all", listener);
            }
        });
    }

    //微信支付：参数为服务端统一下单后的签名数据；结果由 WXPayEntryActivity 回到页面的 payResult
    @JavascriptInterface
    public boolean wxPay(String json) {
        // A key missing from the order leaves the matching PayReq field null.
        JSONObject order = JSONObject.parseObject(json);
        PayReq req = new PayReq();
        req.appId = order.getString("appid");
        req.partnerId = order.getString("partnerid");
        req.prepayId = order.getString("prepayid");
        req.packageValue = order.getString("package");
        req.nonceStr = order.getString("noncestr");
        req.timeStamp = order.getString("timestamp");
        req.sign = order.getString("sign");
        // The returned boolean goes straight to the page and only says whether the request was
        // handed to WeChat, not whether payment succeeded.
        return getWxApi().sendReq(req);
    }

    //语音输入：识别出的文字回到页面的 audioTextResult
    @JavascriptInterface
    public void startSpeech() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bk_BaiduSpeechRecognition recognition = Bk_BaiduSpeechRecognition.getInstance();
                // The shared recognizer is re-initialized with the current activity on every call.
                recognition.init(activity);
                recognition.defaultUiResult(new Bk_BaiduSpeechRecognition.DefaultUiReturnResult() {
                    @Override
                    public void onResult(String[] results, RecogResult original, int type, String fileName) {
                        // Only the first candidate is used, trimmed: "  ok " becomes "ok", and a
                        // blank result sends nothing.
                        if (results[0].trim().length() > 0) {
                            callPage("javascript:audioTextResult('" + results[0].trim() + "')");
                        }
                    }
                });
                // Recording is started from the permission callback, not here, so it waits for the
                // RECORD_AUDIO request to be answered.
                PermissionsUtils.requestPermissions(activity, new PermissionsUtils.RequestCallBack() {
                    @Override
                    public void callBack(Permission permission) {
                        BaseWebViewActivity.setAutoReload(false);
                        recognition.start(null);
                    }
                }, "android.permission.RECORD_AUDIO");
            }
        });
    }

    //申请权限：同意后回到页面的 permissionResult(权限名)；拒绝时由 PermissionsUtils 提示
    @JavascriptInterface
    public void requestPermission(final String permission) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionsUtils.requestPermissions(activity, new PermissionsUtils.RequestCallBack() {
                    @Override
                    public void callBack(Permission granted) {
                        callPage("javascript:permissionResult('" + granted.name + "')");
                    }
                }, permission);
            }
        });
    }

    //地图选点（X5 网页壳）：选中的位置以 JSON 回到页面的 locationResult
    @JavascriptInterface
    public void selectLocation() {
        // Requires the X5 shell, because x5Activity is null in the system shell. The callback is
        // registered before the map opens, so the picked location has somewhere to go.
        x5Activity.setLocationCallback(new BaseWebViewActivity.LocationCallback() {
            @Override
            public void onLocationSelected(SelectLocationInfo locationInfo) {
                callPage("javascript:locationResult('" + JSON.toJSONString(locationInfo) + "')");
            }
        });
        activity.startActivityForResult(new Intent(activity, MapActivity.class), 1);
    }

    //查看 PDF
    @JavascriptInterface
    public void openPdf(String pdfUrl) {
        activity.startActivity(new Intent(activity, PDFActivity.class).putExtra("pdfUrl", pdfUrl));
    }
}
