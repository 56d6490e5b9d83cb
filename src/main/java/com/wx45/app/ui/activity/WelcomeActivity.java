/*
 * Shows a full-screen welcome page, asks UpdateManager whether an update is needed, and, when none
 * is, loads Url.WELCOME_URL in a WebView. When that page reaches 100% it either opens
 * WebViewActivity and finishes, or shows a dialog that cannot be dismissed if the version info
 * marks a forced update with a higher version code. One Handler carries an 8000 ms network-timeout
 * alert, which either outcome cancels, and the 2000 ms reset for the two-press exit. Keys are
 * consumed on down and handled on up. The activity registers itself in Utils' activity list and in
 * the static instance.
 */
package com.wx45.app.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.wx45.app.R;
import com.wx45.app.bean.AppVersion;
import com.wx45.app.constant.Url;
import com.wx45.app.utils.AppDownloadManager;
import com.wx45.app.utils.UpdateManager;
import com.wx45.app.utils.Utils;
import com.wx45.app.utils.ZwApplication;

public class WelcomeActivity extends Activity {
    private WebView webView;
    public Handler handler;

    public static WelcomeActivity instance;
    public Runnable timeoutRunnable;

    /**
     * Reads the installed versionCode through the application's PackageManager and returns 0 if
     * the lookup throws, so any server version of 1 or more then counts as newer.
     */
    private static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = ZwApplication.getInstance().getPackageManager().getPackageInfo(ZwApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private boolean exitPressed = false;
    private Runnable exitResetRunnable;
    private AppDownloadManager updateDownload;
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Only on API 21 and up, where setStatusBarColor and setNavigationBarColor exist; older
        // devices keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 取消设置Window半透明的Flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 让布局延伸到状态栏和导航栏下方
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            // 由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            // 设置虚拟键盘的颜色
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.welcome_page);
        // Unless it is removed within 8000 ms, this alert tells the user the network is poor and
        // asks them to check the connection and restart.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Utils.alert("网络状况不佳，请检查网络连接并重启示例商店", "", WelcomeActivity.this);
            }
        };

        handler = new Handler();
        handler.postDelayed(timeoutRunnable, 8000);
        // If needUpdate is true, this callback only stores the download object, so the page is not
        // loaded and the timeout posted above can still fire.
        UpdateManager.updateApp(this, new UpdateManager.updateCallback() {
            @Override
            public void onResult(boolean needUpdate, AppDownloadManager download, final AppVersion appVersion) {
                updateDownload = download;
                if (!needUpdate) {
                    // This posts the same runnable a second time; Handler.removeCallbacks drops
                    // every pending post of it, so one removal cancels both.
                    handler.postDelayed(timeoutRunnable, 8000);
                    webView = WelcomeActivity.this.findViewById(R.id.welcome_webview);
                    webView.loadUrl(Url.WELCOME_URL);
                    webView.setWebChromeClient(new WebChromeClient() {
                        // Each flag lets its branch run once, because onProgressChanged can report
                        // 100 more than once for a load.
                        boolean needStartApp = true, needForcedUpdate = true;
                        // The app starts at 100% if the update is not forced, or if the server
                        // version is at most the installed one. For example, server "12" with
                        // installed 12 starts even when forced. Integer.parseInt throws on a
                        // non-numeric version string, and because the second clause is skipped
                        // when the first is true, that string is parsed only for forced updates.
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // 不强制更新，或者版本号未改变
                            if (
                                    (needStartApp
                                            && newProgress == 100
                                                && appVersion.isApp_forced_update() != true
                                    )
                                    ||
                                    (needStartApp
                                            && newProgress == 100
                                                && Integer.parseInt(appVersion.getVersionCode()) <= getVersionCode()
                                    )
                                    ) {
                                needStartApp = false;

                                Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                                startActivity(intent);
                                // The timeout is removed before finish so the network alert is not
                                // shown after the app has moved on.
                                handler.removeCallbacks(timeoutRunnable);
                                finish();
                            }

                            // 正在强制更新
                            if (
                                    (needForcedUpdate == true
                                            && newProgress == 100
                                                && appVersion.isApp_forced_update() == true
                                                    && Integer.parseInt(appVersion.getVersionCode()) > getVersionCode()
                                    )
                            ) {
                                // This runs when the update is forced and the server version is
                                // higher, for example 13 against an installed 12. The dialog
                                // cannot be cancelled, so the welcome page stays covered while the
                                // update runs.
                                needForcedUpdate = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog updateDialog = new AlertDialog.Builder(WelcomeActivity.this).create();
                                        updateDialog.setCancelable(false);
                                        updateDialog.setMessage("本次更新为重要更新，必须完成升级才能正常使用示例商店\n\n\n更新进程已启动，请下拉通知栏查看进度");
                                        updateDialog.show();
                                    }
                                });

                                handler.removeCallbacks(timeoutRunnable);
                            }
                        }
                    });
                }
            }
        });

        Utils.addActivity(this);
        instance = this;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.removeActivity(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down is consumed, so the default back handling never finishes the activity
        // here; exit is decided in onKeyUp.
        return true;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key-up counts, not only back. The first arms exitPressed and a 2000 ms reset; a
        // second within that window removes both pending runnables and finishes.
        if (exitPressed) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(exitResetRunnable);
            finish();
        } else {
            exitPressed = true;
            Utils.toast("再次点击退出");
            exitResetRunnable = new Runnable() {
                @Override
                public void run() {
                    exitPressed = false;
                }
            };
            handler.postDelayed(exitResetRunnable, 2000);
        }

        return super.onKeyUp(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onResume() {
        super.onResume();

    }
}
