package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Options of disconnectDevice, createBLEConnection and closeBLEConnection. timeout is accepted but not read.
 */
open class ConnectionOptions(
	@JsonNotNull
	var deviceId: String,
	var timeout: Number? = null,
	var success: ((result: ZwscBleResult) -> Unit)? = null,
	var fail: ((result: ZwscBleResult) -> Unit)? = null,
	var complete: ((result: ZwscBleResult) -> Unit)? = null
) : UTSObject()
