package com.wx45.app.listener;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.wx45.app.WebViewActivity;
import com.wx45.app.utils.ZwApplication;

/**
 * 页面调用原生的接口，以 "android" 注入 WebView
 */
public class HtmlCallJavaBaseInterface {
    //微信开放平台 AppID、QQ 互联 AppID（占位值，发布时换成申请到的值）
    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String QQ_APP_ID = "1000000000";

    private static IWXAPI wxApi;
    //接收微信支付结果的页面
    public static WebView sWebView;

    private final Activity activity;
    private final WebViewActivity webViewActivity;

    public HtmlCallJavaBaseInterface(Activity activity, WebViewActivity webViewActivity, WebView webView) {
        this.activity = activity;
        this.webViewActivity = webViewActivity;
        sWebView = webView;
    }

    //微信 API；微信回调时进程可能是新起的，所以按需创建并注册
    public static IWXAPI getWxApi() {
        if (wxApi == null) {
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
                QQUIListener listener = new QQUIListener(activity);
                webViewActivity.setQqLoginListener(listener);
                Tencent.createInstance(QQ_APP_ID, activity).login(activity, "all", listener);
            }
        });
    }

    //微信支付：参数为服务端统一下单后的签名数据；结果由 WXPayEntryActivity 回到页面的 payResult
    @JavascriptInterface
    public boolean wxPay(String json) {
        JSONObject order = JSONObject.parseObject(json);
        PayReq req = new PayReq();
        req.appId = order.getString("appid");
        req.partnerId = order.getString("partnerid");
        req.prepayId = order.getString("prepayid");
        req.packageValue = order.getString("package");
        req.nonceStr = order.getString("noncestr");
        req.timeStamp = order.getString("timestamp");
        req.sign = order.getString("sign");
        return getWxApi().sendReq(req);
    }
}
