/*
 * Options for requestPermissionWithTip: the permissions to request, the banner title and
 * description, and optional success and fail callbacks.
 */
package uts.sdk.modules.zwscPermission

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ZwscPermissionOptions (
    @JsonNotNull
    open var permissions: UTSArray<String>,
    @JsonNotNull
    open var tipTitle: String,
    @JsonNotNull
    open var tipDesc: String,
    open var success: ((UTSArray<String>) -> Unit)? = null,
    open var fail: ((Boolean, UTSArray<String>) -> Unit)? = null,
) : UTSObject() {
}
