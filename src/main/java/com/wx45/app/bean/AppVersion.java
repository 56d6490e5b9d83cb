/*
 * Holds the version details the server returns. They are filled through these getters and setters,
 * so field and accessor names must match the JSON keys. versionCode and app_ver are kept as
 * strings, not numbers.
 */
package com.wx45.app.bean;

/**
 * 服务器返回的版本信息（fastjson 解析）
 */
public class AppVersion {
    private String versionCode;
    private String app_ver;
    private String app_name;
    private String app_url;
    /**
     * Both flags are primitive booleans, so a key missing from the JSON leaves them false.
     */
    private boolean app_forced_update;
    private boolean app_delete_data;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public boolean isApp_forced_update() {
        return app_forced_update;
    }

    public void setApp_forced_update(boolean app_forced_update) {
        this.app_forced_update = app_forced_update;
    }

    public boolean isApp_delete_data() {
        return app_delete_data;
    }

    public void setApp_delete_data(boolean app_delete_data) {
        this.app_delete_data = app_delete_data;
    }
}
