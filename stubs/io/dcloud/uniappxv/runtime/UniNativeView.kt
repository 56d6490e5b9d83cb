// Stand-in for the uni-app x <native-view> element and its event (io.dcloud.uniappxv.runtime), written from
// zwsc-camera's calls: the element shows one bound Android view in its activity and carries events to the page.
package io.dcloud.uniappxv.runtime

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import io.dcloud.uts.UTSJSONObject
import java.util.concurrent.CopyOnWriteArrayList

open class UniNativeViewElement(private val activity: Activity?) {
    private val listeners = CopyOnWriteArrayList<Pair<String, (UniNativeViewEvent) -> Unit>>()

    fun getAndroidActivity(): Activity? = activity

    fun bindAndroidView(view: View) {
        activity?.findViewById<ViewGroup>(android.R.id.content)?.addView(view)
    }

    fun dispatchEvent(event: UniNativeViewEvent) {
        for (l in listeners) if (l.first == event.type) l.second(event)
    }

    /** The page's `@customEvent` handler. */
    fun addEventListener(type: String, listener: (UniNativeViewEvent) -> Unit) {
        listeners.add(Pair(type, listener))
    }
}

open class UniNativeViewEvent(val type: String, val detail: UTSJSONObject)
