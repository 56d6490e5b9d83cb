/*
 * Sends the app's task to the background when an activity is available; otherwise, or if anything
 * throws, it exits through the uni-app exit API.
 */
package uts.sdk.modules.zwscCommon

import io.dcloud.uniapp.extapi.exit
import io.dcloud.uts.UTSAndroid

fun exitApp() {
    try {
        val activity = UTSAndroid.getUniActivity()

        if (activity != null) {
            activity.moveTaskToBack(true)
        } else {
            exit(null)
        }
    } catch (e: Exception) {
        exit(null)
    }
}
