/*
 * Hosts a full-screen com.tencent.smtt WebView that loads the intent's "url" extra or
 * Url.HOME_URL, with a progress bar, an error layout with a refresh button, a JavaScript bridge
 * and a floating voice-input bar. A global layout listener measures the keyboard height on every
 * layout pass and shows the voice bar while the keyboard is up. Tapping the bar records speech and
 * pushes the text into the page through audioTextResult. File inputs go through onShowFileChooser,
 * which stores the page's callback in filePathCallback and opens a camera-or-gallery chooser;
 * onActivityResult then answers that callback and clears it. shouldOverrideUrlLoading routes tel,
 * sms and downloadfile schemes, payment links and listed shop hosts to other activities or apps
 * instead of navigating in place.
 */
package com.wx45.app.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tbruyelle.rxpermissions.Permission;
import com.wx45.app.R;
import com.wx45.app.constant.Url;
import com.wx45.app.listener.HtmlCallJavaBaseInterface;
import com.wx45.app.listener.MyWebChromeClient;
import com.wx45.app.ui.activity.base.BaseWebViewActivity;
import com.wx45.app.utils.FileUtils;
import com.wx45.app.utils.PermissionsUtils;
import com.wx45.app.utils.Utils;
import com.wx45.baiduspeechservice.Bk_BaiduSpeechRecognition;
import com.wx45.baiduspeechservice.recognization.RecogResult;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewActivity extends BaseWebViewActivity {

    public final int defaultMode = 0;

    private final String logTag = "WebViewActivity";
    /**
     * Set from the intent's "msgType" extra in initWebView, and may become null when that extra is
     * absent; "customer".equals handles the null. When it equals "customer", the progress handler
     * calls zwKefu once after a full load.
     */
    private String msgType = "";

    private Button refreshButton;   //页面加载失败的刷新按钮
    private LinearLayout loadErrorLayout;   //页面加载失败的布局

    //语音识别
    private Bk_BaiduSpeechRecognition speechRecognizer;
    //语音按钮控件
    private View speechView = null;

    private ProgressBar progressBar;
    /**
     * Pending page callback from onShowFileChooser; non-null means a chooser result is still owed.
     * It is declared raw, so onActivityResult can pass either a Uri[] or a single Uri depending on
     * the API level.
     */
    public ValueCallback filePathCallback;
    /**
     * Shows the voice bar when keyboardHeight exceeds a tenth of the window and hides it
     * otherwise; e.g. with winHeight 2000 the height must be above 200 px. The bar is inflated and
     * added to rl_max only the first time. Later calls just toggle its visibility, so its bottom
     * margin keeps the keyboard height measured on that first show.
     */
    private void updateVoiceIndicator(int keyboardHeight, int winHeight) {

        System.out.print(keyboardHeight);
        if (keyboardHeight > winHeight / 10) {
            if (speechView == null) {
                RelativeLayout relativeLayout = findViewById(R.id.rl_max);
                speechView = View.inflate(this, R.layout.speech_btn_item, null);
                final TextView button = speechView.findViewById(R.id.start_rec_btn);
                Drawable topDrawable = getResources().getDrawable(R.drawable.voice);
                // The icon is a square one twenty-second of the window height, e.g. 2000 / 22 = 90
                // px per side.
                topDrawable.setBounds(0, 0, winHeight / 22, winHeight / 22);
                button.setCompoundDrawables(topDrawable, null, null, null);

                // The bar height is one eighteenth of the root RelativeLayout's current height. It
                // is anchored to the bottom and lifted 10 px above the keyboard.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, relativeLayout.getHeight() / 18);
                layoutParams.setMargins(10, 0, 10, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = keyboardHeight + 10;
                relativeLayout.addView(speechView, layoutParams);

                speechView.findViewById(R.id.start_rec).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result handler is registered before recognition starts. Only the
                        // first trimmed candidate is sent to the page, and an empty one is
                        // dropped.
                        speechRecognizer.defaultUiResult(new Bk_BaiduSpeechRecognition.DefaultUiReturnResult() {
                            @Override
                            public void onResult(String[] results, RecogResult original, int type, String fileName) {
                                if (!TextUtils.isEmpty(results[0].trim())) {
                                    webView.evaluateJavascript("javascript:audioTextResult('" + results[0].trim() + "')", null);
                                }
                            }
                        });
                        // Recognition starts only from the permission callback, and the base
                        // class's auto-reload is switched off before the recognizer starts.
                        PermissionsUtils.requestPermissions(WebViewActivity.this, new PermissionsUtils.RequestCallBack() {
                            @Override
                            public void callBack(Permission granted) {
                                BaseWebViewActivity.setAutoReload( false );
                                WebViewActivity.this.speechRecognizer.start(null);
                            }
                        }, "android.permission.RECORD_AUDIO");
                    }
                });
            }
            speechView.setVisibility(View.VISIBLE);

        } else if (speechView != null) {
            speechView.setVisibility(View.GONE);
        }
    }

    //页面加载失败的刷新按钮
    private void initRefreshButton() {
        // Undoes what onReceivedError did: it hides the error layout, reloads the current URL and
        // shows the WebView again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadErrorLayout.setVisibility(View.GONE);
                webView.reload();
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Takes the shared recognizer instance and binds it to this activity. The voice bar's click
     * handler uses speechRecognizer, so this must have run before the bar can be tapped.
     */
    private void initSpeech() {
        speechRecognizer = Bk_BaiduSpeechRecognition.getInstance();
        speechRecognizer.init(this);
    }

    //加载页面
    private void initWebView() {
        // Enables JavaScript, DOM storage, databases, file access and the app cache. It also fits
        // wide pages to the screen and allows pinch zoom without on-screen zoom buttons.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled( true );
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode( WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 混合内容只许图片等，不许 HTTP 脚本
        webSettings.setAppCacheEnabled(true);

        webView.requestFocus();
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setDownloadListener(new DownloadLinkListener());
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClientImpl());
        // Exposes HtmlCallJavaBaseInterface to page scripts under the name "android", built with
        // this activity and the same WebView.
        webView.addJavascriptInterface(new HtmlCallJavaBaseInterface(this, this, webView), "android");

        Intent intent = getIntent();
        // The url extra wins over the home page whenever it is present.
        if (null != intent.getStringExtra("url")) {
            String url = intent.getStringExtra("url");
            webView.loadUrl(url);
        } else {
            webView.loadUrl(Url.HOME_URL);
        }
        msgType = intent.getStringExtra("msgType");

        // Runs on every layout pass and subtracts the visible frame's bottom from the root height
        // to get the space covered by the keyboard. E.g. a root of 2000 and a visible bottom of
        // 1200 give 800; with a 120 px navigation bar, 680 goes to updateVoiceIndicator.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            Rect r = new Rect();

            @Override
            public void onGlobalLayout() {
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int winHeight = getWindow().getDecorView().getRootView().getHeight();
                int keyboardHeight = winHeight - r.bottom;
                // When the current URL starts with any prefix from getHideAudioSpeechUrl, the
                // update is skipped entirely, so the bar keeps whatever visibility it already had.
                for (String url : Utils.getHideAudioSpeechUrl()) {
                    if (webView.getUrl() != null && webView.getUrl().startsWith(url)) {
                        return;
                    }
                }
                // Without a navigation bar, the difference already measures the keyboard alone.
                if (Utils.checkDeviceHasNavigationBar(getWindowManager())) {
                    keyboardHeight -= Utils.getNavigationBarHeight(WebViewActivity.this);
                }
                updateVoiceIndicator(keyboardHeight, winHeight);
            }
        });
    }

    //绑定视图
    private void bindViews() {
        // webView is the field inherited from BaseWebViewActivity. Every later init step reads it,
        // so bindViews must run first.
        webView = findViewById(R.id.wv_webView);
        loadErrorLayout = findViewById(R.id.loaderror);
        refreshButton = findViewById(R.id.refresh_btn);
        progressBar = findViewById(R.id.pb_loading);

        RelativeLayout.LayoutParams paramsProgressbar = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // Converts 30 dp to pixels for the current screen density to use as the top margin; e.g.
        // at density 3.0 this gives 90 px.
        paramsProgressbar.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        progressBar.setLayoutParams(paramsProgressbar);
    }

    //页面进度条
    class WebChromeClientImpl extends com.tencent.smtt.sdk.WebChromeClient {
        /**
         * Ensures zwKefu is called at most once per client, even though progress reaches 100 again
         * on every later page load.
         */
        private boolean kefuPending=true;
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // At 100 the bar is filled and then hidden after 500 ms. Any lower value makes it
            // visible again, so it reappears on the next navigation.
            if (newProgress==100) {
                progressBar.setProgress(newProgress);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                    }
                }, 500);

                if(kefuPending && "customer".equals(msgType)){
                    kefuPending=false;
                    view.evaluateJavascript("javascript:zwKefu();",null);
                }
            } else {
                progressBar.setVisibility( View.VISIBLE);
                progressBar.setProgress(newProgress);//设置进度值
            }
        }

        // file upload callback
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, final ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {

            // Returning true at once tells the page to wait for the callback. Meanwhile the
            // permission request and the chooser run on the UI thread.
            BaseWebViewActivity.setAutoReload( false );

            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The one-element array lets the anonymous callback change the count. The
                    // callback fires once per permission result, whether granted or not, and the
                    // chooser opens only on the third call, matching the three permissions
                    // requested.
                    final int[] grantedCount = {0};
                    PermissionsUtils.requestPermissions(WebViewActivity.this,new PermissionsUtils.RequestCallBack(){
                        @Override
                        public void callBack(Permission granted) {
                            if( (++grantedCount[0]) == 3){ // 3 permissions

                                // Any earlier unanswered callback is released with null before the
                                // new one replaces it, so an earlier file input does not wait
                                // forever.
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                }
                                filePathCallback = callback;
                                openImageChooser();
                            }
                        }
                    },"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA");
                }
            });
            return true;
        }

    }
    /**
     * Target file and content URI for a camera shot. They are kept so onActivityResult can fall
     * back to the file when the result intent carries no data.
     */
    File photoFile=null;
    Uri photoUri=null;
    /**
     * Builds a timestamped JPEG path under the external Pictures directory and shares it through
     * the FileProvider authority, which is the package name plus ".fileprovider". That URI becomes
     * the camera's output, and the camera is offered as an extra initial choice beside the gallery
     * picker.
     */
    private void openImageChooser() {

        String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        String fileName = "IMG_" + (DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))) + ".jpg";
        photoFile = new File( filePath + fileName );
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);

        Intent camera = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra( MediaStore.EXTRA_OUTPUT,photoUri );
        Intent picker = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent chooser = Intent.createChooser(picker,"选择照片");
        chooser.putExtra( Intent.EXTRA_INITIAL_INTENTS,new Parcelable[]{ camera } );

        startActivityForResult(chooser, MyWebChromeClient.FILE_CHOOSER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);

        // Only results for FILE_CHOOSER_REQUEST that arrive while a callback is pending are
        // handled here.
        if (requestCode != MyWebChromeClient.FILE_CHOOSER_REQUEST) {
            return;
        }
        if (filePathCallback == null) {
            return;
        }
        // A cancelled or failed result gives null. A success with no data means the camera wrote
        // to photoFile; otherwise the picked item's URI is used.
        Uri result = resultCode != Activity.RESULT_OK ? null : intent == null || intent.getData() == null ? Uri.fromFile(photoFile) : intent.getData();
        if( null != result ){
            // The content URI is resolved to a file path and wrapped again as a file URI. If no
            // path is found, the callback gets null below.
            String filePath = FileUtils.getPath(this, result);
            if(!TextUtils.isEmpty(filePath)){
                Uri fileUri = Uri.fromFile(new File(filePath));
                // Lollipop and later expect an array; older builds get a single Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    filePathCallback.onReceiveValue(new Uri[]{fileUri});
                } else {
                    filePathCallback.onReceiveValue(fileUri);
                }
                // The callback is cleared after it is answered, so a later result cannot reach it
                // a second time.
                filePathCallback = null;
                return;
            }
        }

        // Every path that did not deliver a file ends here, so the page always receives exactly
        // one answer.
        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
    }


    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        //调用父类的onCreate方法
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView; the platform rejects it afterwards.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //全屏展示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the content is laid out behind a transparent status bar.
            Window window = getWindow();
            // Clear translucent status and navigation bars
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Draw behind status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_web_view_x5);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //初始化WebView
        bindViews();
        // The action bar is hidden only when the theme provides one.
        if( null != getSupportActionBar() ){
            getSupportActionBar().hide();
        }
        // initWebView starts the page load and needs the views bound above. The recognizer is
        // created after it, before the user can reach the voice bar.
        initWebView();
        //初始化失败时刷新页面按钮
        initRefreshButton();
        //初始化语音按钮
        initSpeech();
    }

    @Override
    protected void onDestroy() {
        // Lets the page run its onDestroy script, then blocks the UI thread for 500 ms before the
        // WebView is destroyed. super.onDestroy runs last.
        webView.evaluateJavascript("javascript:onDestroy()", null);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Logs the URL currently shown each time the activity resumes; String.valueOf turns a
        // missing URL into "null".
        Log.i(logTag, String.valueOf(webView.getUrl()));
        super.onResume();
    }



    //失败重载
    class WebViewClientImpl extends com.tencent.smtt.sdk.WebViewClient {

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(com.tencent.smtt.sdk.WebView view, String url) {
        }

        /**
         * Returning null lets every request load normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view,String url) {
            return null;
        }

        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, com.tencent.smtt.export.external.interfaces.SslError error) {
            //证书错误时取消加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request, com.tencent.smtt.export.external.interfaces.WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures swap in the error layout. Failed images or scripts leave
            // the page visible.
            if (request.isForMainFrame()) {
                webView.setVisibility(View.GONE);
                loadErrorLayout.setVisibility(View.VISIBLE);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On M and later, the request-based overload above handles errors. So this one acts
            // only on older builds, where every reported error shows the error layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            webView.setVisibility(View.GONE);
            loadErrorLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Always returns true, so the WebView never follows a link on its own here. Each branch
         * hands the URL to another activity or app, or loads it explicitly.
         */
        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {

            Intent intent=null;
            if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if( url.startsWith("downloadfile:")) {
                int pos;

                // pos only picks the folder: without "?type" in the raw URL the file is saved to
                // DCIM, otherwise to Downloads, each in a named subfolder.
                pos = url.indexOf("?type");

                try {
                    // After URL decoding, substring(13) removes the "downloadfile:" prefix, which
                    // is exactly 13 characters long.
                    url = URLDecoder.decode(url, "UTF-8").substring(13 );
                    if (pos==-1) {
                        downloadFile(url,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+ File.separator+"演示店铺");
                    } else {
                        downloadFile(url,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+ File.separator+"演示店铺");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Throwable t){
                    return true;
                }

                return true;
            } else if(url.startsWith("sms:")) {

                // The number runs from index 4, after "sms:", up to "?body" if present, and the
                // body starts 6 characters later, past "?body=". E.g. "sms:123?body=hi" has pos 7,
                // so the number is "123" and the body starts at index 13, giving "hi".
                int pos = url.indexOf("?body");
                String number = pos == -1 ? url.substring(4) : url.substring(4, pos);
                Uri uri =Uri.parse("smsto:"+number);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    if (pos != -1) {
                        intent.putExtra("sms_body", URLDecoder.decode(url.substring(pos+6 ),"UTF-8"));
                    }
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            } else if( !url.startsWith("https://detail.m.tmall.com")&&
                    !url.startsWith("https://h5.m.taobao.com")&&
                    !url.startsWith("https://market.m.taobao.com")&&
                    !url.startsWith("https://detail.tmall.com")&&
                    !url.startsWith("https://item.taobao.com")) {
                // For the kefu IM page, the WebView goes back 500 ms later, or the activity
                // finishes when there is no history. The URL itself still opens in a new activity
                // further down.
                if (url.startsWith("https://kefu.shop.example:8443/im/index.html")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                finish();
                            }
                        }
                    }, 500);
                }
                try{
                    // This payment scheme is handed to whatever app claims it. A missing handler
                    // throws, the catch swallows it and the URL counts as handled.
                    if ( url.startsWith("weixin://wap/pay?")) {
                        Intent payIntent = new Intent();
                        payIntent.setAction(Intent.ACTION_VIEW);
                        payIntent.setData(Uri.parse(url));
                        startActivity(payIntent);
                        return true;
                    } else if( url.startsWith("https://wx.tenpay.com")) { // Referer for Wechat payment
                        Map<String,String> extraHeaders = new HashMap<>(); // 设置请求头
                        extraHeaders.put("Referer", "https://www.shop.example");
                        view.loadUrl(url,extraHeaders);
                        return true;
                    }
                }catch(Exception e){
                    return true;
                }

                // URLs that match a prefix from getNotificationList open in another instance of
                // this activity. All others go to com.wx45.app.WebViewActivity with the "cjs"
                // extra set to false.
                boolean notificationPage=false;
                for (String sub : Utils.getNotificationList() ) {
                    if( url.startsWith(sub)) {
                        notificationPage =true;
                        break;
                    }
                }
                if( notificationPage ) {
                    //匹配的链接在WebViewActivity中打开
                    intent = new Intent(WebViewActivity.this, WebViewActivity.class );
                } else {
                    intent = new Intent(WebViewActivity.this, com.wx45.app.WebViewActivity.class ).putExtra("cjs", false);
                }
                intent.putExtra("url", url);
            } else {
                // Listed shop hosts are sent to an external app's detail activity, addressed by
                // package and class name. If that app is not installed, the URL opens in the
                // in-app browser like other links.
                intent = new Intent();
                intent.setAction("Android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                try {
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    //未安装淘宝时和其他链接一样用网页打开
                    intent = new Intent(WebViewActivity.this, com.wx45.app.WebViewActivity.class ).putExtra("cjs", false).putExtra("url", url);
                }
            }
            // Reached by the tel branch, the in-app web branches and the fallback; every other
            // branch has already returned.
            startActivity(intent);
            return true;
        }
    }
}
