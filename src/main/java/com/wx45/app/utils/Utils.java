/*
 * Static helpers shared across the app. They keep a process-wide list of activities, show toasts
 * and plain alert dialogs, detect installed packages and navigation-bar presence, and build fixed
 * page-URL lists from BASE_URL and APP_PACKAGE. They also read and write strings in the
 * "wx45_data" preferences file and show or hide a spinning loading dialog.
 */
package com.wx45.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.wx45.app.R;
import com.wx45.app.constant.Url;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    /*所有的activity*/
    private static List<Activity> activitys=new ArrayList<>();
    /**
     * Returns the live list itself, so callers that modify it change the shared state.
     */
    public static List<Activity> getActivitys() {
        return activitys;
    }

    public static void addActivity(Activity activity){
        activitys.add(activity);
    }

    public static void removeActivity(Activity activity){
        // Removes only the first matching entry, so an activity added twice stays listed once.
        getActivitys().remove(activity) ;
    }


    public static void toast(String txt){
        // Null or empty text produces no toast.
        if(TextUtils.isEmpty(txt)){
            return;
        }
        ToastUtils.showShort(ZwApplication.getAppContext(), txt);
    }

    /**
     * 显示dialog
     * @param message
     * @param title
     * @param activity
     */
    public static void alert(String message, String title, Context activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity) ;
        builder.setTitle(title) ;
        builder.setMessage(message) ;
        // The builder's show() creates and displays the dialog in one step; the dialog has no
        // buttons.
        builder.show() ;
    }

    /**
     * 判断QQ是否可用
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package and returns true on the first case-insensitive match of
        // either of two package names, or false if none match or the list is null.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断TIM是否可用
     * @param context
     * @return
     */
    public static boolean isTIMClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                // Same scan as the previous check, but against a single package name.
                if(pn.equalsIgnoreCase("com.tencent.tim")) {
                    return true;
                }
            }
        }
        return false;
    }
    //判断是否显示了连接处，有底部navigationBar的那种
    public static boolean checkDeviceHasNavigationBar(WindowManager windowManager){

        Display dis =windowManager.getDefaultDisplay();

// 屏幕实际尺寸
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full display, while getMetrics reports only the area
        // available to the app. For example, a real height of 2340 against a usable height of 2214
        // gives 126 > 0, which returns true.
        dis.getRealMetrics(dm);

        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;

// 可用显示尺寸
        DisplayMetrics dm2=new DisplayMetrics();
        dis.getMetrics(dm2);
        int usableHeight = dm2.heightPixels;
        int usableWidth = dm2.widthPixels;


        return widthPixels-usableWidth > 0 || heightPixels-usableHeight > 0;

    }

    //返回虚拟导航栏高度

    public static int getNavigationBarHeight(Activity activity){
        Resources resources = activity.getResources();
        // Looks up the framework dimension by name; if it is absent, the id is 0 and
        // getDimensionPixelSize throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return  resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 获取需要显示通知消息的url列表
     * @return
     */
    public static List<String> getNotificationList(){
        // Each entry is the exact string BASE_URL + APP_PACKAGE + relative path, so any comparison
        // against this list depends on that same prefix.
        List<String> urlList=new ArrayList<>();
        //首页
        urlList.add(Url.BASE_URL+Url.APP_PACKAGE+"html/home/home.html");
        urlList.add(Url.BASE_URL+Url.APP_PACKAGE+"html/home/search/goodsInfo.html");
        urlList.add(Url.BASE_URL+Url.APP_PACKAGE+"html/home/search/Search.html");
        urlList.add(Url.BASE_URL+Url.APP_PACKAGE+"html/home/search/newSearch.html");

        return urlList;
    }
    /**
     * 根据url路径获得InputStream对象
     * @param stringUrl
     * @return
     */
    public static InputStream returnInputStream(String stringUrl){
        URL url = null;
        HttpURLConnection huc =null;
        InputStream in =null;
        // A malformed address makes url stay null, so the method returns null without connecting.
        try{
            url = new URL(stringUrl);
        }catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        if (url == null) {
            return null;
        }

        try {
            huc = (HttpURLConnection) url.openConnection();
            huc.setDoInput(true);
            // Connection failures and responses whose stream cannot be opened are caught, leaving
            // in null; the caller owns a returned stream and must close it.
            huc.connect();
            in = huc.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Mostly BASE_URL + APP_PACKAGE pages, including goodsInfo.html, which also appears in
     * getNotificationList; the last entry is an absolute address outside BASE_URL.
     */
    public static List<String> getHideAudioSpeechUrl(){
        List<String> list=new ArrayList<>() ;
        //登录
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/user/userinfo/UserLogin.html");
        //更改个人信息
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/user/userinfo/changeInfo.html");

        //注册
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/user/userinfo/UserRegister.html");
        //提现页面
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/user/balance/withdrawDeposit.html");

        //提取余额
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/user/balance/deposit.html");

        //绑定手机号
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/user/userinfo/newUserBind.html");

        //视频详情
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/home/videoDetail.html");
        //商品详情页
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/home/search/goodsInfo.html");
        //加入购物车
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/user/cart/ShoppingCart.html");
        //结算
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/home/pay/Settle.html");
        //修改密码
        list.add(Url.BASE_URL+Url.APP_PACKAGE+"html/user/userinfo/changePassword.html");
        //人工客服
        list.add("https://support.example:8443/im/index.html");



        return list;
    }
    /**
     * setSpData, getSpData and removeSpData all share "wx45_data"; apply() writes asynchronously,
     * unlike the commit() used in UpdateManager.
     */
    public static void setSpData(String key,String data){
        SharedPreferences sp = ZwApplication.getAppContext().getSharedPreferences("wx45_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key,data);
        edit.apply();
    }
    public static String getSpData(String key){
        SharedPreferences sp = ZwApplication.getAppContext().getSharedPreferences("wx45_data", Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null, so an absent key and a stored
        // empty value look the same.
        return sp.getString(key,"");
    }
    public static void removeSpData(String key){
        SharedPreferences sp = ZwApplication.getAppContext().getSharedPreferences("wx45_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.apply();
    }
    /*显示加载Loading**/
    public static AlertDialog showLoading(Activity activity){
        // setContentView is called after show() because the AlertDialog builds its default content
        // when it is shown; setting the layout afterwards replaces it.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.show_loading);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width and height are raw pixels, not dp, so the visible size changes with screen
        // density. alpha makes the dialog half transparent and dimAmount darkens what is behind
        // it.
        params.width = 500;
        params.height = 500;
        params.alpha = 0.5f;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        // 相关配置
        ImageView progressBar=window.findViewById(R.id.progress_bar);
        progressBar.setBackgroundResource(R.drawable.loading);

        //旋转
        Animation ra=new RotateAnimation(0.0f,359.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // The image spins one full turn every 2000 ms around its own center and repeats without
        // end.
        ra.setDuration(2000);
        //一直处于动画的结束位置
        ra.setFillAfter(true);
        //一直重复动画
        ra.setRepeatCount(Animation.INFINITE);

        //添加动画
        progressBar.setAnimation(ra);
        // The caller keeps this dialog and later passes it to hideLoading.
        return dialog;
    }

    public static void hideLoading(AlertDialog dialog){
        // The argument must be non-null, since dismiss() is called on it directly.
        dialog.dismiss();
    }
}
