package uts.sdk.modules.zwscBle

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Options of getConnectedBluetoothDevices. services is accepted but not read.
 */
open class GetConnectedDevicesOptions(
	var services: UTSArray<String>? = null,
	var success: ((result: ZwscConnectedDevicesResult) -> Unit)? = null,
	var fail: ((result: ZwscConnectedDevicesResult) -> Unit)? = null,
	var complete: ((result: ZwscConnectedDevicesResult) -> Unit)? = null
) : UTSObject()
