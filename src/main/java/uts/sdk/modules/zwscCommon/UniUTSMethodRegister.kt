/*
 * Registers the zwsc-common module with the UTS bridge, which dispatches each call by numeric
 * method id; id 0 runs exitApp.
 */
package uts.sdk.modules.zwscCommon

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("zwsc-common", {
          methodId: Number,
          params: Array<Any?> ->
          when {
            numberEquals(methodId, 0) -> {
              // exitApp takes no arguments, so any argument count other than zero is rejected with
              // a UTSError instead of being ignored.
              if (params.size != 0) {
                throw UTSError("exitApp parameters length error, got ${params.size} parameters")
              }
              exitApp()
            }
            else -> throw UTSError("methodId ${methodId.toString(10)} not found in module zwsc-common")
          }
        })
            
        }
    }
}
