/*
 * Drives the loading bar from page progress and serves HTML file inputs with the system picker. A
 * picker request stays open in filePathCallback until the activity forwards its result to
 * onActivityResult.
 */
package com.wx45.app.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.wx45.app.R;

/**
 * 页面进度条与文件上传选择
 */
public class MyWebChromeClient extends WebChromeClient {
    /**
     * The host activity must pass any result with this request code on to onActivityResult here.
     */
    public static final int FILE_CHOOSER_REQUEST = 1000;

    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public MyWebChromeClient(WebView webView, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        ProgressBar progressBar = activity.findViewById(R.id.pb_loading);
        progressBar.setProgress(newProgress);
        // The bar is hidden only at exactly 100 and shown again for any lower value.
        progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A callback that is still pending gets null first, because the WebView expects an answer
        // to every chooser request.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        String type = params != null && params.getAcceptTypes().length > 0 && params.getAcceptTypes()[0].length() > 0
                ? params.getAcceptTypes()[0] : "*/*";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type);
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST);
        return true;
    }

    //选择结果交给页面；取消时交 null，页面才能再次选择
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a late or repeated result cannot answer the same callback twice.
        filePathCallback = null;
    }
}
