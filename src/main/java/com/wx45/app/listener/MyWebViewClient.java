/*
 * Routes link clicks from an app WebView: phone, SMS and wallet-payment schemes go to outside
 * apps, shopping item links try a native app first, and other links open in a new WebViewActivity
 * unless they match the stored current URL. Links with the downloadfile: prefix pass a
 * storage-permission gate, then fileDownload configures the shared FileDownloader and registers
 * mOnFileDownloadStatusListener, which reports progress to the page's downloadCallback JavaScript
 * function. updateApkMD5 is written when a download link is handled and read when an APK
 * completes, so the digest from the most recent download link is the one checked before
 * installing.
 */
package com.wx45.app.listener;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wx45.app.WebViewActivity;
import com.wx45.app.utils.FileUtils;
import com.wx45.app.utils.InstallUtil;
import com.wx45.app.utils.PermissionsUtils;
import com.wx45.app.utils.SHAUtil;
import com.wx45.app.utils.ToastUtils;
import com.wx45.app.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class MyWebViewClient extends WebViewClient {

    /**
     * Callbacks act on these fields rather than their view parameter, so every effect lands on the
     * WebView and Activity given at construction.
     */
    private final Activity activity;
    private final WebView webView;

    public MyWebViewClient(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;

    }

    //已经被onReceivedError( WebView view, WebResourceRequest request, WebResourceError error)替代
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only a failed main-frame load hides the WebView; failed images, scripts or iframes leave
        // the page visible.
        if (request.isForMainFrame()) {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }
        if (url.startsWith("downloadfile:")) {//应用内下载
            // 权限请求回调第二次时开始下载
            int[] callbackCount = {0};
            int step = 2;
            // The stored entry has the form "flag,epochSeconds"; the default "0,0" means no denial
            // is on record.
            SharedPreferences preferences = activity.getSharedPreferences("permissions", Context.MODE_PRIVATE);
            PackageManager pm = activity.getPackageManager();
            String[] permissionsState = preferences.getString(Manifest.permission.READ_EXTERNAL_STORAGE, "0,0").split(",");
            boolean granted = (pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "com.wx45.app") == PackageManager.PERMISSION_GRANTED);
            // 未授权且两天内已拒绝过时不再请求权限
            if (granted || !"1".equals(permissionsState[0]) || System.currentTimeMillis() / 1000 - Long.parseLong(permissionsState[1]) >= 60 * 60 * 24 * 2L) {
                // Permission is requested when it is already held, when the stored flag is not
                // "1", or when at least 172800 s (two days) have passed since the stored time;
                // e.g. "1,1000000" with a current time of 1100000 gives 100000 s, so the toast is
                // shown instead.
                PermissionsUtils.requestPermissions(activity, permission -> {
                    callbackCount[0] = callbackCount[0] + 1;
                    if (callbackCount[0] == step) {


                        int type = url.indexOf("?type");
                        // Everything after "&md5=" is taken as the digest, so md5 must be the last
                        // parameter of the link.
                        updateApkMD5 = url.substring(url.indexOf("&md5=") + 5);

                        try {
                            // The whole link is URL-decoded and then the 13-character
                            // "downloadfile:" prefix is dropped to get the real address.
                            String realUrl = URLDecoder.decode(url, "UTF-8").substring(13);
                            // Links without "?type" are saved to a folder under the public DCIM
                            // directory; links with it go to FileUtils.APP_SDCARD_PATH.
                            if (type == -1) {
                                fileDownload(realUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "示例商店");
                            } else {
                                fileDownload(realUrl, FileUtils.APP_SDCARD_PATH);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                Utils.toast("无存储访问权限，请前往设置手动开启");
            }
            // Both branches return true, so the WebView never tries to load a downloadfile: link
            // itself.
            return true;
        }
        if (url.startsWith("sms:")) {
            int index = url.indexOf("?body");
            // The recipient is the text between "sms:" and "?body"; e.g. "sms:10086?body=hi%20x"
            // gives smsto:10086 with the body "hi x".
            Uri uri = Uri.parse("smsto:" + (index == -1 ? url.substring(4) : url.substring(4, index)));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                if (index != -1) {
                    // index + 6 skips the six characters of "?body=".
                    String body = URLDecoder.decode(url.substring(index + 6), "UTF-8");
                    intent.putExtra("sms_body", body);
                }
                activity.startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }


        // Item-page links from a shopping site are aimed at an explicit activity in that site's
        // app; if the app is missing, ActivityNotFoundException is caught and the link falls
        // through to the normal handling below.
        if (url.startsWith("https://detail.m.tmall.com") || url.startsWith("https://h5.m.taobao.com") || url.startsWith("https://market.m.taobao.com") || url.startsWith("https://detail.tmall.com") || url.startsWith("https://item.taobao.com")) {
            Intent intent = new Intent();
            intent.setAction("Android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                //未安装淘宝时和其他链接一样用网页打开
            }
        }
        // This link schedules a back step (or finishes the activity when there is no history)
        // after 500 ms, but does not return, so the URL still goes through the checks below.
        if (url.startsWith("https://kefu.mall.example:8443/im/index.html")) {
            // new Handler() binds to the looper of the calling thread, which here is the UI thread
            // running shouldOverrideUrlLoading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        activity.finish();
                    }
                }
            }, 500);

        }
        try {
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }
            if (url.startsWith("https://wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "https://www.mall.example");
                // The page is reloaded in the same WebView with an added Referer header; returning
                // true stops the default load, which would go without that header.
                view.loadUrl(url, extraHeaders);
                return true;
            }
        } catch (Exception e) {
            // Any exception while launching these links consumes the click, so the link is neither
            // opened nor loaded.
            return true;
        }

        // 如果不需要其他对点击链接事件的处理返回 false，点击链接由系统 WebView 处理
        // 否则 return true
        if (Utils.getSpData("currentUrl").equals(url)) {
            // When the link equals the stored currentUrl, returning false lets this WebView load
            // it in place instead of opening another activity for the page already shown.
            return false;
        }
        // Every other link opens a new WebViewActivity; "cjs" becomes true only when the URL
        // starts with one of the prefixes from Utils.getNotificationList.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cjs", false);
        //需要提供查看消息相关cjs信息的链接
        for (String s : Utils.getNotificationList()) {
            if (url.startsWith(s)) {
                intent.putExtra("cjs", true);
                break;
            }
        }
        activity.startActivity(intent);
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView fetch every request itself.
        return null;
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();  // SSL证书校验失败时取消加载
    }

    /**
     * onPageStarted 在 shouldOverrideUrlLoading 函数之后执行
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    /*
     * 资源加载监听
     * url参数：资源链接
     *
     * */
    @Override
    public void onLoadResource(WebView view, String url) {
    }


    //  页面完成
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }


    /**
     * Hex digest that a completed APK must match; it is overwritten by each download link that is
     * handled.
     */
    protected String updateApkMD5 = "";

    /**
     * One listener instance serves every download and is registered with FileDownloader in
     * fileDownload.
     */
    private final OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            // 下载准备就绪
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            // 下载准备中
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // 下载中
            String filePath = downloadFileInfo.getFilePath();
            long downloadedSizeLong = downloadFileInfo.getDownloadedSizeLong();
            long downloadSize = downloadFileInfo.getFileSizeLong();
            // Progress is passed to the page as a JavaScript object literal, tagged 'apk' for
            // files ending in "apk" and '5' for all others.
            if (filePath.endsWith("apk"))
                webView.evaluateJavascript("javascript:downloadCallback('apk',{downloadSpeed:" + downloadSpeed + ",remainingTime:" + remainingTime + ",downloadedSizeLong:" + downloadedSizeLong + ",fileSizeLong:" + downloadSize + "})", null);
            else
                webView.evaluateJavascript("javascript:downloadCallback('5',{downloadSpeed:" + downloadSpeed + ",remainingTime:" + remainingTime + ",downloadedSizeLong:" + downloadedSizeLong + ",fileSizeLong:" + downloadSize + "})", null);

        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            // 下载暂停
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            // 下载完成(整个文件已全部下载完成)
            String filePath = downloadFileInfo.getFilePath();
            if (filePath.endsWith("png") || filePath.endsWith("PNG")) {
                // The media-scanner broadcast makes the saved image show up in gallery apps.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + downloadFileInfo.getFilePath())));
                ToastUtils.showShort(activity, "图片下载成功，请打开相册查看");
            } else if (filePath.endsWith("apk")) {
                try {
                    if (new File(filePath).exists()) {
                        String md5 = SHAUtil.getMD5Checksum(filePath);
                        // The computed checksum and the expected digest are compared without
                        // regard to letter case.
                        if (md5.toUpperCase().equals(updateApkMD5.toUpperCase())) {
                            InstallUtil installUtil = new InstallUtil(activity, filePath);
                            // Installation is posted to the main looper so it runs on the UI
                            // thread, whatever thread delivered this callback.
                            new Handler(Looper.getMainLooper()).post(installUtil::install);
                        } else {
                            Utils.toast("安装包校验失败，需重新下载完整安装包");
                            // On a mismatch the same URL is restarted, and the page gets the
                            // message with speed and time -1 and progress 0 of 1 bytes.
                            FileDownloader.reStart(downloadFileInfo.getUrl());
                            webView.evaluateJavascript("javascript:downloadCallback('安装包校验失败，需重新下载完整安装包',{downloadSpeed:-1,remainingTime:-1,downloadedSizeLong:0,fileSizeLong:1})", null);
                        }
                    } else {
                        Utils.toast("安装包被删除，需重新下载完整安装包");
                        FileDownloader.reStart(downloadFileInfo.getUrl());
                        webView.evaluateJavascript("javascript:downloadCallback('安装包被删除，需重新下载完整安装包',{downloadSpeed:-1,remainingTime:-1,downloadedSizeLong:0,fileSizeLong:1})", null);
                    }
                } catch (Exception e) {
                    // Exceptions from hashing or from starting the install are only printed, so
                    // the page gets no callback in that case.
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showShort(activity, "下载成功");
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            // 下载失败
            String failType = failReason.getType();
            String failUrl = failReason.getUrl(); // 或：failUrl = url

            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                // 下载failUrl时出现url错误
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                // 下载failUrl时出现本地存储空间不足
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                // 下载failUrl时出现网络拒绝访问的情况
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                // 下载failUrl时出现网络超时的情况（根据FileDownloadConfiguration.Builder.configConnectTimeout()）
            } else {
                // 下载failUrl时出现未知错误
            }

            // 此处仅作了部分错误类型处理，根据需要可自行扩展

            Throwable ex = failReason.getCause();
            String failDesc = failReason.getMessage();
        }

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            // 下载重试中
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            // 当使用FileDownloadConfiguration.Builder.configFileDownloadStatusDelayMillis()配置了下载状态回调的延时，在状态更改到等待下载时会回调该方法
        }

    };


    protected FileDownloadConfiguration.Builder builder;
    /**
     * Sets up the download library and starts a download of url into path. The configuration
     * allows 3 parallel tasks, 5 retries and a 25 s connect timeout.
     */
    public void fileDownload(String url, String path) {
        //初始化文件下载配置
        builder = new FileDownloadConfiguration.Builder(activity);
        //配置下载最大任务数
        builder.configDownloadTaskSize(3);
        //配置失败时尝试重试的次数
        builder.configRetryDownloadTimes(5);
        //开启调试模式
        builder.configDebugMode(true);
        builder.configConnectTimeout(25000);//25秒
        builder.configFileDownloadDir(path);

        // The downloader is re-initialised with a fresh configuration on every call, so the
        // download directory follows the most recent call.
        FileDownloader.init(builder.build());
        //注册通知
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
        //开始下载
        FileDownloader.detect(url, new OnDetectBigUrlFileListener() {
            @Override
            public void onDetectNewDownloadFile(String downloadUrl, String fileName, String saveFileDir, long fileSize) {
                //创建并开始下载
                FileDownloader.createAndStart(downloadUrl, saveFileDir, fileName);
            }

            @Override
            public void onDetectUrlFileExist(String url) {
                //文件已经存在，直接使用，无须下载
                FileDownloader.start(url);
            }

            @Override
            public void onDetectUrlFileFailed(String failedUrl, DetectBigUrlFileFailReason failReason) {
                // 探测发生错误
                String failDesc = failReason.getMessage();
                Log.d("filedownload", failDesc);
            }
        });
    }





}
