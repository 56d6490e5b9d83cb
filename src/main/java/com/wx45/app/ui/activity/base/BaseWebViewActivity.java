/*
 * Base for screens whose content is a WebView that the subclass assigns to webView. On each key-up
 * the key is passed to the page's JavaScript onKeyUp. If the page does not answer "true", back
 * either arms or triggers a two-press exit on the four home pages, or finishes the screen.
 * onActivityResult routes login results to the IUiListener and location picks to the
 * LocationCallback. downloadFile sets up the global FileDownloader, whose listener reports
 * progress to the page and shows a toast when a download completes.
 */
package com.wx45.app.ui.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.wx45.app.bean.SelectLocationInfo;
import com.wx45.app.constant.Url;
import com.wx45.app.utils.ToastUtils;
import com.wx45.app.utils.Utils;
import com.wx45.app.utils.ZwApplication;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class BaseWebViewActivity extends BaseActivity {
    private final String logTag = "BaseActivity";
    public WebView webView;
    private IUiListener tencentAuth;
    private LocationCallback locationCallback;
    /**
     * Static, so all instances share it. A back-finish sets it false, which makes the revealed
     * activity skip one reload in onResume; onResume then sets it back to true.
     */
    public static boolean autoReload = true;
    private List<String> homeUrls;

    public static void setAutoReload(boolean reload) {
        autoReload = reload;
    }
    public static boolean isAutoReload() {
        return autoReload;
    }

    public void setTencentAuth(IUiListener tencentAuth) {
        this.tencentAuth = tencentAuth;
    }

    public void setLocationCallback(LocationCallback callback) {
        locationCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Home pages are matched by URL prefix in onKeyUp, so a home URL with a query string or
        // fragment still counts as home.
        homeUrls = new ArrayList<String>();
        homeUrls.add(Url.BASE_URL + Url.APP_PACKAGE + "html/home/home.html");
        homeUrls.add(Url.BASE_URL + Url.APP_PACKAGE + "html/problem/problemhome/ProblemHome2.html");
        homeUrls.add(Url.BASE_URL + Url.APP_PACKAGE + "html/maintenanceOrder/maintainIndex.html");
        homeUrls.add(Url.BASE_URL + Url.APP_PACKAGE + "html/user/PersonalCenter.html");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // FileDownloader is global: drop this page's listener; the download itself goes on.
        if (downloadBuilder != null) {
            // downloadBuilder is non-null only after downloadFile has run, so this unregisters
            // only a listener that was registered.
            FileDownloader.unregisterDownloadStatusListener(downloadListener);
        }
    }

    private boolean exitPending = false;
    /**
     * Any message clears exitPending; onKeyUp sends a delayed one 2000 ms after the first back
     * press on a home page.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitPending = false;
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        // evaluateJavascript is asynchronous, so the decision is made in the callback, and the
        // method returns true at once so the system never handles the key-up itself. Every key is
        // forwarded to the page, but only back is acted on here.
        webView.evaluateJavascript("javascript:onKeyUp('" + keyCode + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d(logTag, "onKeyUp: " + webView.getUrl());
                    // A hidden WebView has no page to handle back, so the screen just finishes.
                    if (webView.getVisibility() == WebView.GONE) {
                        finish();
                        return;
                    }
                    // Only the exact string "true" from the page's handler counts as handled; null
                    // or any other value falls through to native handling.
                    if (!"true".equals(value)) {
                        boolean isHome = false;
                        for (String url : homeUrls) {
                            if (webView.getUrl() != null && webView.getUrl().startsWith(url)) {
                                isHome = true;
                                break;
                            }
                        }

                        if (isHome) {
                            // On a second back press within 2000 ms, finish every activity in
                            // Utils.getActivitys(), then end the process.
                            if (exitPending) {
                                for (Activity activity : Utils.getActivitys()) {
                                    activity.finish();
                                }
                                exitApp();
                            } else {
                                exitPending = true;
                                exitHandler.sendEmptyMessageDelayed(0, 2000);
                                Toast.makeText(BaseWebViewActivity.this, "再次点击退出", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // Posting defers finish until this callback returns; autoReload is
                            // cleared so the activity underneath resumes without reloading.
                            exitHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    autoReload = false;
                                    finish();
                                }
                            });
                        }
                    } else {
                        Log.i("callback", "返回事件已处理");
                    }
                }
            }
        });

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 腾讯 SDK 的回调请求码
        if (requestCode == Tencent.REQUEST_LOGIN || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, tencentAuth);
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                SelectLocationInfo locationInfo = (SelectLocationInfo) data.getSerializableExtra("locationInfo");
                if (locationCallback != null)
                    locationCallback.onLocationSelected(locationInfo);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        // Reloads before super.onResume unless a back-finish cleared the flag, in which case this
        // resume only restores the flag to true.
        if (isAutoReload() && webView != null) {
            webView.reload();
        } else {
            setAutoReload(true);
        }
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    protected FileDownloadConfiguration.Builder downloadBuilder;
    public void downloadFile(final String url, final String saveDir) {
        // Each call rebuilds the configuration, calls init again with this saveDir, and registers
        // downloadListener again; onDestroy unregisters it.
        downloadBuilder = new FileDownloadConfiguration.Builder(ZwApplication.getInstance());

        // Runs up to 3 downloads at once, retries 5 times, and gives up a connection after 25000
        // ms; files go to saveDir.
        downloadBuilder.configDownloadTaskSize(3);
        downloadBuilder.configRetryDownloadTimes(5) ;
        downloadBuilder.configDebugMode(true);
        downloadBuilder.configConnectTimeout(25000);
        downloadBuilder.configFileDownloadDir(saveDir);
        FileDownloader.init(downloadBuilder.build());
        FileDownloader.registerDownloadStatusListener(downloadListener);

        // A URL already known to FileDownloader is resumed with start; a new one is created and
        // started with the detected directory and file name; detection failures are ignored.
        FileDownloader.detect(url, new OnDetectBigUrlFileListener() {
            @Override
            public void onDetectUrlFileExist(String url) {
                FileDownloader.start(url);
            }

            @Override
            public void onDetectNewDownloadFile(String url, String fileName, String fileDir, long fileSize) {
                FileDownloader.createAndStart(url, fileDir, fileName);
            }

            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
            }
        });
    }

    private OnFileDownloadStatusListener downloadListener = new OnSimpleFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // Passes speed and remaining time to the page's downloadCallback with status '5';
            // other statuses are not reported to the page.
            webView.evaluateJavascript("javascript:downloadCallback('5',{downloadSpeed:" + downloadSpeed + ",remainingTime:" + remainingTime + "})", null);
        }

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {

        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            String filePath = downloadFileInfo.getFilePath();

            // Only suffixes "png" and "PNG" match, so "x.Png" gets the plain success toast. A
            // matching image is sent to the media scanner so it appears in the gallery, and the
            // toast tells the user to open the album.
            if (filePath.endsWith("png") || filePath.endsWith("PNG")) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + downloadFileInfo.getFilePath())));
                ToastUtils.showShort(ZwApplication.getInstance(), "图片下载成功，请打开相册查看");
            } else {
                ToastUtils.showShort(ZwApplication.getInstance(), "下载成功");
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String downloadUrl, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
            String failType = failReason.getType();
            String failUrl = failReason.getUrl();

            if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
            }

            Throwable downloadCause = failReason.getCause();

            String downloadMsg = failReason.getMessage();
        }
    };

    /**
     * Hands a link's URL to an ACTION_VIEW intent so another app performs the download; user
     * agent, disposition, MIME type and length are not used.
     */
    public class DownloadLinkListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Receives the SelectLocationInfo that onActivityResult reads for request code 1 with
     * RESULT_OK.
     */
    public interface LocationCallback {
        void onLocationSelected(SelectLocationInfo locationInfo);
    }
}
