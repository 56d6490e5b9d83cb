/*
 * Turns caller options into a WeChat SDK customer-service request and reports the outcome through
 * callbacks. openCustomerServiceChat checks the context, that WeChat is installed and its API
 * level, then builds the landing URL with buildFinalUrl and sends the request. Every path ends in
 * one dispatch call. buildFinalUrl uses the helpers: buildSceneParamJson and escapeJsonString
 * build a compact JSON, base64UrlEncode turns it into URL-safe text, and urlEncode and appendQuery
 * attach it.
 */
package uts.sdk.modules.zwscWxkf

import android.content.Context
import android.util.Base64

import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.dcloud.uts.compareTo
import io.dcloud.uts.indexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts.UTSAndroid

import java.net.URLEncoder
import java.nio.charset.Charset

/** 微信 AppID。 */
val WX_APPID: String = "YOUR_WX_APPID"

/** scene_param(Base64 后)的最大长度。 */
val SCENE_PARAM_MAX_LEN: Int = 128

/** 交付业务层回调。统一包装 code/errMsg,回调 success 或 fail,最后回调 complete。 */
fun dispatch(options: ZwscWxKfOptions, code: Number, errMsg: String) {
    // Code 0 goes to success and anything else to fail; complete runs after either one, so it
    // fires once per dispatch.
    val result = ZwscWxKfResult(code, errMsg)
    if (numberEquals(code, 0)) {
        options.success?.invoke(result)
    } else {
        options.fail?.invoke(result)
    }
    options.complete?.invoke(result)
}

/** URL 编码,空串或编码失败时返回空串。 */
fun urlEncode(raw: String): String {
    if (raw.length == 0) return ""
    return try {
        URLEncoder.encode(raw, "UTF-8")
    } catch (e: Exception) {
        ""
    }
}

/** Base64 URL-safe 编码(无换行,无 padding)。 */
fun base64UrlEncode(raw: String): String {
    val bytes = raw.toByteArray(Charset.forName("UTF-8"))
    return Base64.encodeToString(
        bytes,
        Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING
    )
}

fun appendQuery(url: String, key: String, value: String): String {
    if (value.length == 0) return url
    val sep = if (url.indexOf("?") >= 0) "&" else "?"
    return "$url$sep$key=$value"
}

/**
 * 构造 scene_param 的 JSON 原串。
 * 字段名为 id/n/p,name 或 price 为空时省略对应字段。
 */
fun buildSceneParamJson(product: ZwscWxKfProduct): String {
    // Example: id 42, name "Tea" and price "9.9" give {"id":42,"n":"Tea","p":"9.9"}, which is 29
    // UTF-8 bytes.
    var json: String = "{\"id\":" + product.productId.toString(10)
    if (product.name.length > 0) {
        json = "$json,\"n\":\"" + escapeJsonString(product.name) + "\""
    }
    val price: String? = product.price
    if (price != null && price.length > 0) {
        json = "$json,\"p\":\"" + escapeJsonString(price) + "\""
    }
    json = "$json}"
    return json
}

/** 最小化 JSON 转义:转义反斜杠与引号,换行/回车/制表符替换为空格。 */
fun escapeJsonString(raw: String): String {
    var out: String = raw
    // Backslashes are doubled before quotes are escaped; in the other order, the backslash added
    // before each quote would be doubled too.
    out = out.replace("\\", "\\\\")
    out = out.replace("\"", "\\\"")
    out = out.replace("\n", " ")
    out = out.replace("\r", " ")
    out = out.replace("\t", " ")
    return out
}

/**
 * 拼好最终的落地页 URL。
 *
 * 带商品信息时,产出的 URL 同时带两个参数:
 *   1) scene=product_{id};
 *   2) scene_param=<base64url(json)>。
 *
 * 若 Base64 后长度超过 [SCENE_PARAM_MAX_LEN],丢弃 name 字段重试;
 * 再超长直接省略 scene_param,保证 scene 入口可用。
 */
fun buildFinalUrl(options: ZwscWxKfOptions): String {
    val url: String = options.url
    // Without a product, the URL is returned as given, with neither scene nor scene_param.
    val product: ZwscWxKfProduct = options.product ?: return url

    var result: String = url

    // 注入参数 scene
    val sceneValue: String = "product_" + product.productId.toString(10)
    result = appendQuery(result, "scene", urlEncode(sceneValue))

    // 注入参数 scene_param,先尝试完整 JSON,超长再降级
    var b64: String = base64UrlEncode(buildSceneParamJson(product))
    // The limit is checked on the Base64 text before URL encoding. 128 Base64 characters hold at
    // most 96 JSON bytes, so the 29-byte example passes as 39 characters, while a long name
    // triggers the retry without "n".
    if (b64.length > SCENE_PARAM_MAX_LEN) {
        val fallback = ZwscWxKfProduct(
            productId = product.productId,
            name = "",
            image = product.image,
            price = product.price,
            linkUrl = product.linkUrl
        )
        b64 = base64UrlEncode(buildSceneParamJson(fallback))
    }
    // If the JSON without the name is still too long, only scene is kept.
    if (b64.length > SCENE_PARAM_MAX_LEN) {
        return result
    }
    result = appendQuery(result, "scene_param", urlEncode(b64))

    return result
}

/**
 * 对外方法:openCustomerServiceChat(options)
 * 拼好落地页 URL,调起微信客服会话。
 */
fun openCustomerServiceChat(options: ZwscWxKfOptions) {
    val context: Context? = UTSAndroid.getAppContext()
    if (context == null) {
        dispatch(options, 10008, "context 不可用")
        return
    }

    val api: IWXAPI = WXAPIFactory.createWXAPI(context, WX_APPID)
    // Each failed check dispatches its own nonzero code and returns, so the request is built only
    // after the context, WeChat and its API level pass.
    if (!api.isWXAppInstalled()) {
        dispatch(options, 10005, "未安装微信")
        return
    }

    if (api.getWXAppSupportAPI() < Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
        dispatch(options, 10006, "当前微信版本不支持微信客服")
        return
    }

    val req = WXOpenCustomerServiceChat.Req()
    req.corpId = options.corpId
    req.url = buildFinalUrl(options)

    // The boolean from sendReq alone chooses between code 0 with "ok" and 10007.
    val sent: Boolean = api.sendReq(req)
    dispatch(
        options,
        if (sent) 0 else 10007,
        if (sent) "ok" else "sendReq 失败"
    )
}
