/*
 * Holds one service and characteristic UUID pair as a UTS object, with both fields non-null in
 * JSON.
 */
package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

class ZwscNotifyTarget(serviceId: String, characteristicId: String) : UTSObject() {
    @JsonNotNull
    var serviceId: String = serviceId

    @JsonNotNull
    var characteristicId: String = characteristicId
}
