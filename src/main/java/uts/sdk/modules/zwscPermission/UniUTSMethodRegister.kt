/*
 * Exposes the permission functions to the UTS bridge as zwsc-permission and converts the JSON
 * options into ZwscPermissionOptions before dispatch. Method id 0 maps to requestPermissionWithTip
 * with one argument; id 1 maps to canInstallPackages and id 2 to openInstallPermissionSetting,
 * both with none. A wrong argument count or an unknown id throws UTSError.
 */
package uts.sdk.modules.zwscPermission

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * permissions, tipTitle and tipDesc are cast unchecked, so a missing or mistyped value
         * makes the cast throw. success and fail become null when absent or null.
         */
        fun createUTSZwscPermissionOptions(options: UTSJSONObject): ZwscPermissionOptions {
            return ZwscPermissionOptions(
                permissions = options.get("permissions") as UTSArray<String>,
                tipTitle = options.get("tipTitle") as String,
                tipDesc = options.get("tipDesc") as String,
                success = if (options.hasOwnProperty("success") == true && options.get("success") != null) {
                    ((options.get("success") as UTSCallback).fnJS ?: {
grantedList: UTSArray<String> -> 
(options.get("success") as UTSCallback).invoke(grantedList)
}.also{ (options.get("success") as UTSCallback).fnJS = it }) as ((UTSArray<String>) -> Unit)
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    ((options.get("fail") as UTSCallback).fnJS ?: {
doNotAskAgain: Boolean, deniedList: UTSArray<String> -> 
(options.get("fail") as UTSCallback).invoke(doNotAskAgain, deniedList)
}.also{ (options.get("fail") as UTSCallback).fnJS = it }) as ((Boolean, UTSArray<String>) -> Unit)
                } else {
                    null
                }
            )
        }
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("zwsc-permission", {
          methodId: Number,
          params: Array<Any?> ->
          when {
            numberEquals(methodId, 0) -> {
              if (params.size != 1) {
                throw UTSError("requestPermissionWithTip parameters length error, got ${params.size} parameters")
              }
              // The single argument must be a UTSJSONObject; any other type fails the cast.
              requestPermissionWithTip(createUTSZwscPermissionOptions(params[0] as UTSJSONObject))
            }
            numberEquals(methodId, 1) -> {
              if (params.size != 0) {
                throw UTSError("canInstallPackages parameters length error, got ${params.size} parameters")
              }
              canInstallPackages()
            }
            numberEquals(methodId, 2) -> {
              if (params.size != 0) {
                throw UTSError("openInstallPermissionSetting parameters length error, got ${params.size} parameters")
              }
              openInstallPermissionSetting()
            }
            else -> throw UTSError("methodId ${methodId.toString(10)} not found in module zwsc-permission")
          }
        })
            
        }
    }
}
