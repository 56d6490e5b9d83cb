/*
 * Requests Android runtime permissions with an explanation banner, limited so the same permission
 * set is prompted at most once per REQUEST_INTERVAL. requestPermissionWithTip checks the current
 * grant state first. It then reads the last request time from private SharedPreferences, keyed by
 * the joined permission names. Only when the interval has passed does it save a new time, show the
 * top banner from showTip and ask the system, and both result handlers dismiss that banner. Every
 * denial or throttled call shows a toast pointing to system settings; separate helpers check and
 * open the install-unknown-apps setting.
 */
package uts.sdk.modules.zwscPermission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.Settings
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray

/**
 * SharedPreferences file that holds one timestamp per permission set.
 */
val PREF_NAME: String = "zwsc_permission_record"
/**
 * Minimum gap between system prompts for the same permission set: one day in milliseconds.
 */
val REQUEST_INTERVAL: Long = DateUtils.DAY_IN_MILLIS

fun getPrefs(activity: Activity): SharedPreferences {
    return activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
}

/**
 * The key depends on order: ["CAMERA","RECORD_AUDIO"] gives "req_CAMERA_RECORD_AUDIO", while the
 * reversed array gets a different key and its own timer.
 */
fun buildRecordKey(permissions: UTSArray<String>): String {
    return "req_" + permissions.join("_")
}

/**
 * Returns 0 when no request has been recorded for this set, which requestPermissionWithTip treats
 * as never asked.
 */
fun getLastRequestTime(activity: Activity, permissions: UTSArray<String>): Long {
    return getPrefs(activity).getLong(buildRecordKey(permissions), 0L)
}

fun saveRequestTime(activity: Activity, permissions: UTSArray<String>) {
    val editor = getPrefs(activity).edit()
    // Stored as epoch milliseconds from Date.now(), the same clock requestPermissionWithTip
    // compares against.
    editor.putLong(buildRecordKey(permissions), Date.now().toLong())
    editor.apply()
}

/**
 * The toast says the named permission was refused and asks the user to enable it in system
 * settings; any exception while showing it is swallowed.
 */
fun showGotoSettingsDialog(activity: Activity, title: String, desc: String) {
    try {
        Toast.makeText(activity, "${title}已被拒绝，请前往系统设置手动开启。", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
    }
}

/**
 * Builds a white rounded card with a bold title and a grey description inside a full-width padded
 * container, then shows it non-focusable at the top of the window; any exception returns null, so
 * callers must accept a null popup.
 */
fun showTip(activity: Activity, title: String, desc: String): PopupWindow? {
    try {
        // Converts dp to pixels with the activity's display density, truncating the result; at
        // density 3.0, dp(12) gives 36 px.
        fun dp(value: Int): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value.toFloat(),
                activity.resources.displayMetrics
            ).toInt()
        }

        val tipBg = GradientDrawable()
        tipBg.setColor(Color.WHITE)
        tipBg.cornerRadius = dp(12).toFloat()

        val tipLayout = LinearLayout(activity)
        tipLayout.orientation = LinearLayout.VERTICAL
        tipLayout.background = tipBg
        tipLayout.setPadding(dp(16), dp(14), dp(16), dp(14))
        tipLayout.elevation = dp(10).toFloat()

        val titleView = TextView(activity)
        titleView.text = title
        titleView.setTextColor(Color.parseColor("#222222"))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        titleView.paint.isFakeBoldText = true

        val descView = TextView(activity)
        descView.text = desc
        descView.setTextColor(Color.parseColor("#666666"))
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        descView.setPadding(0, dp(6), 0, 0)

        tipLayout.addView(titleView)
        tipLayout.addView(descView)

        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        // There is no bottom padding, so the card sits 12 dp in from the top and the sides only.
        root.setPadding(dp(12), dp(12), dp(12), 0)

        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        root.addView(tipLayout, lp)

        val popup = PopupWindow(
            root,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            false
        )
        // A transparent window background lets only the rounded card and its elevation shadow
        // show.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.showAtLocation(activity.window.decorView, Gravity.TOP, 0, 0)
        return popup
    } catch (e: Exception) {
        return null
    }
}

/**
 * Accepts null so callers can pass the result of showTip directly; errors while dismissing are
 * ignored.
 */
fun dismissTip(popup: PopupWindow?) {
    if (popup == null) return
    try {
        popup.dismiss()
    } catch (e: Exception) {
    }
}

fun requestPermissionWithTip(options: ZwscPermissionOptions) {
    val activity = UTSAndroid.getUniActivity()
    // With no activity, fail receives doNotAskAgain false and an empty list.
    if (activity == null) {
        if (options.fail != null) {
            options.fail!!.invoke(false, UTSArray())
        }
        return
    }

    // When everything is already granted, success receives the full requested list, and no prompt,
    // timestamp or toast happens.
    if (UTSAndroid.checkSystemPermissionGranted(activity, options.permissions)) {
        if (options.success != null) {
            options.success!!.invoke(options.permissions)
            return
        }
    } else {
        val last = getLastRequestTime(activity, options.permissions)
        val now = Date.now().toLong()
        // Time gate example: last request at 1,000,000 ms and now at 87,399,999 ms is 1 ms short
        // of a day, so the call falls to the settings toast. At 87,400,000 ms or later, or with no
        // record, the prompt runs.
        if (last <= 0 || (now - last) >= REQUEST_INTERVAL) {
            // The time is saved before prompting, so the interval counts from this prompt whatever
            // the user answers.
            saveRequestTime(activity, options.permissions)
            val popup = showTip(activity, options.tipTitle, options.tipDesc)

            UTSAndroid.requestSystemPermission(
                activity,
                options.permissions,
                { allGranted: Boolean, grantedList: UTSArray<String> ->
                    dismissTip(popup)
                    // On a partial grant, fail receives false and the granted permissions, not the
                    // denied ones.
                    if (allGranted) {
                        if (options.success != null) {
                            options.success!!.invoke(grantedList)
                        }
                    } else {
                        if (options.fail != null) {
                            options.fail!!.invoke(false, grantedList)
                        }
                    }
                },
                { doNotAskAgain: Boolean, deniedList: UTSArray<String> ->
                    dismissTip(popup)
                    // This denial path shows the settings toast before reporting doNotAskAgain and
                    // the denied list to fail.
                    showGotoSettingsDialog(activity, options.tipTitle, options.tipDesc)
                    if (options.fail != null) {
                        options.fail!!.invoke(doNotAskAgain, deniedList)
                    }
                }
            )
            return
        } else {
            // Inside the interval no prompt is shown, and fail gets doNotAskAgain true with an
            // empty list, the same shape as a permanent denial.
            showGotoSettingsDialog(activity, options.tipTitle, options.tipDesc)
            if (options.fail != null) {
                options.fail!!.invoke(true, UTSArray())
            }
        }
    }
}

/**
 * Returns false when there is no activity or the package-manager check throws.
 */
fun canInstallPackages(): Boolean {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) return false

    try {
        return activity.packageManager.canRequestPackageInstalls()
    } catch (e: Exception) {
        return false
    }
}

/**
 * Tries the per-app unknown-sources settings screen first, then the app details screen, and
 * finally a toast; each successful start returns at once.
 */
fun openInstallPermissionSetting() {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) return

    try {
        val uri = Uri.parse("package:${activity.packageName}")
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
        activity.startActivity(intent)
        return
    } catch (e: Exception) {
        // 回退到应用详情页
        try {
            val intent2 = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))
            activity.startActivity(intent2)
            return
        } catch (e2: Exception) {
            // The toast asks the user to allow this app to install unknown apps in system
            // settings.
            Toast.makeText(activity, "请到系统设置中允许本应用安装未知应用", Toast.LENGTH_LONG).show()
        }
    }
}
