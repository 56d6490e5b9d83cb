// Part of the host stand-in for the uni-app x plug-ins: the activity that shows the page. It is a LifecycleOwner
// (the camera binds to it) and hands the system's permission answers to UTSAndroid, as the uni-app x host does.
package uts.example

import androidx.activity.ComponentActivity
import io.dcloud.uts.UTSAndroid

class UtsHostActivity : ComponentActivity() {
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        UTSAndroid.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
