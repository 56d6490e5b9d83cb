/*
 * Keeps the process-wide Application in a static field set in onCreate, so getInstance and
 * getAppContext only work after onCreate has run.
 */
package com.wx45.app.utils;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

/**
 * 应用入口：保存全局实例，供工具类取 Context
 */
public class ZwApplication extends Application {
    private static ZwApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //百度地图须在 MapView 创建前初始化
        SDKInitializer.initialize(this);
    }

    public static ZwApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
