/*
 * Hosts the app's web pages in a single WebView. onCreate configures it, attaches the download,
 * view and chrome clients, exposes the native "android" bridge only to same-site pages, and loads
 * either the intent's "url" extra or the home page. Lifecycle and key events are forwarded to page
 * JavaScript (onShow, onHide, onKeyUp, onUnload), so pages are expected to define those functions.
 * A back press is first offered to the page. If the page does not handle it, a page under a home
 * URL needs a second press within two seconds to close every listed activity, and any other page
 * just finishes this activity.
 */
package com.wx45.app

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.wx45.app.constant.Url
import com.wx45.app.listener.HtmlCallJavaBaseInterface
import com.wx45.app.listener.MyWebChromeClient
import com.wx45.app.listener.MyWebViewClient
import com.wx45.app.listener.MyWebViewDownLoadListener
import com.wx45.app.ui.activity.base.BaseActivity
import com.wx45.app.utils.Utils

class WebViewActivity : BaseActivity() {

    var webView: WebView? = null

    private var isExit = false
    private var homeUrls: ArrayList<String>? = null
    private var myWebChromeClient: MyWebChromeClient? = null
    private var qqLoginListener: IUiListener? = null

    /**
     * Runs two seconds after the first back press on a home page and clears isExit, so only a
     * second press inside that window exits.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            isExit = false
            super.handleMessage(msg)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersion(intent.getBooleanExtra("cjs", true))

        setContentView(R.layout.activity_web_view)

        // Prefixes of the root pages; a current URL that starts with any of these counts as being
        // at home, so query strings or anchors after the page name still match.
        homeUrls = ArrayList()
        homeUrls!!.add(Url.BASE_URL + Url.APP_PACKAGE + "html/home/home.html")
        homeUrls!!.add(Url.BASE_URL + Url.APP_PACKAGE + "html/user/warehouse/myWarehouse.html")
        homeUrls!!.add(Url.BASE_URL + Url.APP_PACKAGE + "html/maintenanceOrder/maintainIndex.html")
        homeUrls!!.add(Url.BASE_URL + Url.APP_PACKAGE + "html/user/PersonalCenter.html")

        initWebView()

        Utils.addActivity(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView = findViewById<WebView>(R.id.webView)

        webView!!.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = false
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webView!!.requestFocus()
        webView!!.isHorizontalScrollBarEnabled = false
        webView!!.isVerticalScrollBarEnabled = false

        webView!!.setDownloadListener(MyWebViewDownLoadListener(this))

        webView!!.webViewClient = MyWebViewClient(webView!!, this)

        myWebChromeClient = MyWebChromeClient(webView!!, this)
        webView!!.webChromeClient = myWebChromeClient

        //其他网站的链接也在本页面打开：原生接口只给本站页面
        if (intent.getStringExtra("url")?.startsWith(Url.BASE_URL) != false) {
            webView!!.addJavascriptInterface(HtmlCallJavaBaseInterface(this, this, webView!!), "android")
        }

        if (intent.getStringExtra("url") != null) {
            webView!!.loadUrl(intent.getStringExtra("url")!!)
        } else {
            webView!!.loadUrl(Url.HOME_URL)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The page's onKeyUp runs asynchronously, and its result decides the back handling inside
        // the callback (the result text is "true" when the page consumed the key). Every key-up
        // returns true at once, whatever the page answers.
        webView!!.evaluateJavascript(
            "javascript:onKeyUp('$keyCode')"
        ) { s ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if ("true" != s) {
                    var isHome = false
                    for (url in homeUrls!!) {
                        if (webView!!.url?.startsWith(url) == true) {
                            isHome = true
                            break
                        }
                    }
                    if (isHome) {
                        if (isExit) {
                            // Second press inside the window: finish every activity that
                            // Utils.getActivitys() returns, then call exitApp.
                            for (activity in Utils.getActivitys()) {
                                activity.finish()
                            }
                            exitApp()
                        }
                        isExit = true
                        handler.sendEmptyMessageDelayed(0, 2000)
                        Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show()
                    } else {
                        // Posted rather than called directly, so finish runs as a separate message
                        // after this callback returns.
                        handler.post { finish() }
                    }
                } else {
                    Log.i("callback", "返回事件已处理")
                }
            }
        }
        return true
    }

    override fun onDestroy() {
        if (webView != null) {
            // Destruction waits until the page's onUnload call returns, so that script still runs
            // before the WebView is destroyed.
            webView!!.evaluateJavascript("javascript:onUnload()") { webView!!.destroy() }
        }
        Utils.removeActivity(this)
        super.onDestroy()
    }

    override fun onResume() {
        if (webView != null) {
            // Records the URL that was showing when the activity resumes, before the page is
            // notified through onShow.
            Utils.setSpData("currentUrl", webView!!.url)
            webView!!.loadUrl("javascript:onShow()")
        }
        super.onResume()
    }

    override fun onPause() {
        if (webView != null) {
            webView!!.loadUrl("javascript:onHide()")
        }
        super.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both codes go to Tencent with qqLoginListener, which setQqLoginListener must set before
        // the login starts; every other result goes to the chrome client.
        if (requestCode == 10102 || requestCode == Tencent.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener)
        } else {
            myWebChromeClient?.onActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun setQqLoginListener(qqLoginListener: IUiListener) {
        this.qqLoginListener = qqLoginListener
    }

}
