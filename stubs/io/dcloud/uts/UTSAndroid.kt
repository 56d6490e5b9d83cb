// Stand-in for the uni-app x Android host services (io.dcloud.uts.UTSAndroid), written from the zwsc plug-ins' calls:
// the page's activity and the app context (set by the host), runtime permissions through the Activity API, a main
// thread dispatcher and app paths.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object UTSAndroid {
    /** Set by the host: the activity showing the page. */
    @Volatile
    var hostActivity: Activity? = null

    /** Set by the host when it runs without an activity. */
    @Volatile
    var hostContext: Context? = null

    private class PermissionRequest(
        val success: (Boolean, UTSArray<String>) -> Unit,
        val fail: (Boolean, UTSArray<String>) -> Unit,
    )

    private val permissionRequests = ConcurrentHashMap<Int, PermissionRequest>()
    private val requestCodes = AtomicInteger(0x5700)
    private val mainDispatcher = UTSTaskDispatcher()

    fun getUniActivity(): Activity? = hostActivity

    fun getAppContext(): Context? = hostActivity?.applicationContext ?: hostContext?.applicationContext

    fun checkSystemPermissionGranted(activity: Activity, permissions: UTSArray<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Asks the system; the host activity hands the answer to [onRequestPermissionsResult]. Some granted ->
     * success(all granted?, granted); none granted -> fail(don't ask again?, denied).
     */
    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        success: (allGranted: Boolean, grantedList: UTSArray<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, deniedList: UTSArray<String>) -> Unit,
    ) {
        val code = requestCodes.incrementAndGet() and 0xffff
        permissionRequests[code] = PermissionRequest(success, fail)
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), code)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val request = permissionRequests.remove(requestCode) ?: return
        val granted = UTSArray<String>()
        val denied = UTSArray<String>()
        permissions.forEachIndexed { i, p ->
            if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.push(p) else denied.push(p)
        }
        if (granted.size > 0) {
            request.success(denied.size == 0, granted)
        } else {
            request.fail(denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }, denied)
        }
    }

    /** Only the "main" queue is used by the plug-ins. */
    fun getDispatcher(name: String): UTSTaskDispatcher = mainDispatcher

    /** An absolute path stays; an app path is taken under the app's files directory. */
    fun convert2AbsFullPath(path: String): String {
        if (path.startsWith("/") || path.startsWith("file://")) return path
        val ctx = getAppContext() ?: return path
        return File(ctx.filesDir, path).absolutePath
    }
}

/** Runs tasks on the main thread; callable from any thread. */
class UTSTaskDispatcher {
    fun async(task: (Any?) -> Unit, param: Any?) {
        Handler(Looper.getMainLooper()).post { task(param) }
    }
}
