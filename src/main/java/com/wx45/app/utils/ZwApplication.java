package com.wx45.app.utils;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存全局实例，供工具类取 Context
 */
public class ZwApplication extends Application {
    private static ZwApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ZwApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
