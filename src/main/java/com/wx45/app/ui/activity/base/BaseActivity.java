/*
 * Base for AppCompat screens. It adds each instance to Utils' activity list in onCreate and
 * removes it in onDestroy, and forwards pause and resume to MobclickAgent. Subclasses use exitApp
 * to leave the app and immersion to draw the layout under a transparent status bar.
 */
package com.wx45.app.ui.activity.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.wx45.app.utils.Utils;
import com.wx45.app.utils.ZwApplication;

public class BaseActivity extends AppCompatActivity {
    /**
     * Reports the process end to MobclickAgent first, brings the home screen forward, then calls
     * System.exit(0), so nothing after this call runs.
     */
    protected void exitApp() {
        MobclickAgent.onKillProcess(ZwApplication.getInstance());
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        System.exit(0);
    }

    /**
     * 沉浸式：true 时页面延伸到透明状态栏下，false 时保留系统状态栏
     */
    protected void immersion(boolean immersive) {
        // Leaves the window untouched when immersive is false or the device is below API 21, where
        // setStatusBarColor is unavailable.
        if (!immersive || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.addActivity(this);
    }
    @Override
    protected void onDestroy() {
        // Removes this activity from the list before super.onDestroy, so a list walk during
        // teardown does not reach it.
        Utils.removeActivity(this);
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(ZwApplication.getInstance());
    }
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(ZwApplication.getInstance());
    }
}
