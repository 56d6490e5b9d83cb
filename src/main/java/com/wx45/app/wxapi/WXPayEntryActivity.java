/*
 * Handles the WeChat payment result: on creation and on each new intent, the intent goes to the
 * shared IWXAPI from HtmlCallJavaBaseInterface, which calls back onReq or onResp with this
 * activity as handler. onResp picks a success or failure message, calls payResult on the shared
 * WebView page with '1' or '0' plus 'WX', shows a toast and closes the activity.
 */
package com.wx45.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.wx45.app.R;
import com.wx45.app.listener.HtmlCallJavaBaseInterface;
import com.wx45.app.utils.Utils;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
	private IWXAPI api;
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = HtmlCallJavaBaseInterface.getWxApi();

		api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so getIntent() matches the intent just handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	/**
	 * api.handleIntent(getIntent(), this); 调用成功后执行函数回调该方法
	 */
	@Override
	public void onReq (BaseReq baseReq) {
		super.onReq(baseReq);
	}

	/**
	 * 支付成功失败 回调用
	 */
	@Override
	public void onResp (BaseResp resp) {
		String msg;
		// Only ERR_OK counts as success; every other code, a user cancel included, takes the
		// failure branch.
		if(resp.errCode == BaseResp.ErrCode.ERR_OK){
			msg = getResources().getString(R.string.pay_success);
			WebView sWebView = HtmlCallJavaBaseInterface.sWebView;
			// The shared static WebView may not be set; without it the page is not told, and only
			// the toast reports the result.
			if (null != sWebView) {
				sWebView.evaluateJavascript("javascript:payResult('1','WX')", null);
			}
		}else{
			msg = getResources().getString(R.string.pay_fail);
			WebView sWebView = HtmlCallJavaBaseInterface.sWebView;
			if (null != sWebView) {
				sWebView.evaluateJavascript("javascript:payResult('0','WX')", null);
			}
		}
		Utils.toast(msg);
		finish();
		super.onResp(resp);
	}
}
