/*
 * Hands each download link to whatever app handles ACTION_VIEW for its URL; the user agent,
 * headers, MIME type and length are ignored.
 */
package com.wx45.app.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 页面里的下载链接交给系统（浏览器）处理
 */
public class MyWebViewDownLoadListener implements DownloadListener {
    private final Activity activity;

    public MyWebViewDownLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
