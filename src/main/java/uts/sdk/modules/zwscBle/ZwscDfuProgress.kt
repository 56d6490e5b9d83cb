/*
 * Holds one DFU progress event as a UTS object. Every field is JsonNotNull, and the byte, percent,
 * speed and time values are held as Number.
 */
package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

class ZwscDfuProgress(
    event: String, state: String, bytesSent: Number, imageSize: Number, percent: Number,
    speed: Number, remainingTime: Number, errMsg: String
) : UTSObject() {
    @JsonNotNull
    var event: String = event

    @JsonNotNull
    var state: String = state

    @JsonNotNull
    var bytesSent: Number = bytesSent

    @JsonNotNull
    var imageSize: Number = imageSize

    @JsonNotNull
    var percent: Number = percent

    /** bytes/second */
    @JsonNotNull
    var speed: Number = speed

    /** 预计剩余时间，毫秒 */
    @JsonNotNull
    var remainingTime: Number = remainingTime

    /**
     * ZwscDfuCallback fills this only for failed events and passes an empty string otherwise.
     */
    @JsonNotNull
    var errMsg: String = errMsg
}
