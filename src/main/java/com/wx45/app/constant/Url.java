package com.wx45.app.constant;

/**
 * 网页壳的地址（com.wx45.app.WebViewActivity、MyWebViewClient、Utils、UpdateManager）
 */
public class Url {
    //服务器地址
    public static final String BASE_URL = "http://www.mall.example/";
    //网页包目录
    public static final String APP_PACKAGE = "wx45/";
    //首页
    public static final String HOME_URL = BASE_URL + APP_PACKAGE + "html/home/home.html";
    //欢迎页
    public static final String WELCOME_URL = BASE_URL + APP_PACKAGE + "html/welcome.html";
    //版本检查，后接当前 versionCode
    public static final String UPDATE_APP = BASE_URL + "json.php?act=checkver&versionCode=";
    //更新说明页
    public static final String UPDATE_APP_DESC = BASE_URL + APP_PACKAGE + "html/update/updateDesc.html";
}
