package com.wx45.app.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.wx45.app.utils.ActivityStack;
import com.wx45.app.utils.ZwApplication;

public class BaseActivity extends AppCompatActivity {
    /**
     * Reports the kill to analytics first, because System.exit(0) ends the process with no further
     * lifecycle callbacks. The home intent is started first so the launcher shows.
     */
    protected void exitApp() {
        MobclickAgent.onKillProcess(ZwApplication.getInstance());
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
    }
    @Override
    protected void onDestroy() {
        ActivityStack.pop(this);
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
