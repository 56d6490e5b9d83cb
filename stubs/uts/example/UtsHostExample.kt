// The host's part for the uni-app x plug-ins uts.sdk.modules.zwsc* (the uni-app x app is not here): registers each
// module as the host does at start, then calls methods by id with JSON-like arguments (Map, List, ByteArray) and
// page callbacks ((List<Any?>) -> Unit), as the page's script would. Every answer and callback is written to [answers].
package uts.example

import android.app.Activity
import android.content.Context
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.jsonText
import java.util.Collections

object UtsHostExample {
    val answers: MutableList<String> = Collections.synchronizedList(ArrayList<String>())

    /** Host start: the page's activity (or a plain context) and the five registers. */
    fun start(context: Context) {
        UTSAndroid.hostActivity = context as? Activity
        UTSAndroid.hostContext = context
        uts.sdk.modules.zwscCommon.UniUTSMethodRegister.registerUTSMethod()
        uts.sdk.modules.zwscPermission.UniUTSMethodRegister.registerUTSMethod()
        uts.sdk.modules.zwscWxkf.UniUTSMethodRegister.registerUTSMethod()
        uts.sdk.modules.zwscCamera.UniUTSMethodRegister.registerUTSMethod()
        uts.sdk.modules.zwscBle.UniUTSMethodRegister.registerUTSMethod()
    }

    /** `module.method(args)` from the page; the answer is written as "module#id -> answer". */
    fun call(module: String, methodId: Int, vararg args: Any?): Any? {
        val answer = UTSBridge.callMethod(module, methodId, *args)
        answers.add("$module#$methodId -> ${jsonText(answer)}")
        return answer
    }

    /** An instance method of a native class made by the page (the camera). */
    fun callOn(module: String, methodId: Int, instance: Any?, vararg args: Any?): Any? {
        val answer = UTSBridge.callInstanceMethod(module, methodId, instance as Number, *args)
        answers.add("$module#$methodId -> ${jsonText(answer)}")
        return answer
    }

    /** A page callback: each call is written as "name: arg, arg". */
    fun js(name: String): (List<Any?>) -> Unit = { args -> answers.add(name + ": " + args.joinToString(", ") { jsonText(it) }) }

    /** The page: one call of each module; callbacks keep adding to the returned list as they come. */
    fun run(context: Context): List<String> {
        answers.clear()
        start(context)
        call("zwsc-permission", 1)
        call("zwsc-permission", 0, mapOf("permissions" to listOf("android.permission.CAMERA"), "tipTitle" to "相机权限",
            "tipDesc" to "用于扫码", "success" to js("permission.success"), "fail" to js("permission.fail")))
        call("zwsc-wxkf", 0, mapOf("corpId" to "ww0001", "url" to "https://work.weixin.qq.com/kfid/kf01",
            "product" to mapOf("productId" to 12, "name" to "Tea", "price" to "9.9"), "complete" to js("wxkf.complete")))
        call("zwsc-ble", 9)
        call("zwsc-ble", 10, mapOf("complete" to js("ble.openBluetoothAdapter")))
        val element = UniNativeViewElement(context as? Activity)
        element.addEventListener("customEvent") { e -> answers.add("camera.customEvent: " + e.detail) }
        val camera = call("zwsc-camera", 2, element)
        callOn("zwsc-camera", 4, camera)
        call("zwsc-common", 0)
        return answers
    }
}
