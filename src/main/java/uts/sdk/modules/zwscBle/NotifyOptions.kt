package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Options of notifyBLECharacteristicValueChange: state true subscribes, false unsubscribes.
 */
open class NotifyOptions(
	@JsonNotNull
	var deviceId: String,
	@JsonNotNull
	var serviceId: String,
	@JsonNotNull
	var characteristicId: String,
	@JsonNotNull
	var state: Boolean,
	var success: ((result: ZwscBleResult) -> Unit)? = null,
	var fail: ((result: ZwscBleResult) -> Unit)? = null,
	var complete: ((result: ZwscBleResult) -> Unit)? = null
) : UTSObject()
