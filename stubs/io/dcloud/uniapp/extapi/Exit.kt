// Stand-in for uni-app's exit API (io.dcloud.uniapp.extapi.exit), written from zwsc-common's call: ends the app.
package io.dcloud.uniapp.extapi

import android.os.Process
import io.dcloud.uts.UTSAndroid

fun exit(options: Any?) {
    UTSAndroid.getUniActivity()?.finishAffinity()
    Process.killProcess(Process.myPid())
}
