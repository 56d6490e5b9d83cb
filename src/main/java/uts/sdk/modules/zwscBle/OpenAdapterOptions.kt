package uts.sdk.modules.zwscBle

import io.dcloud.uts.UTSObject

/**
 * Callbacks of openBluetoothAdapter, closeBluetoothAdapter and stopBluetoothDevicesDiscovery.
 */
open class OpenAdapterOptions(
	var success: ((result: ZwscBleResult) -> Unit)? = null,
	var fail: ((result: ZwscBleResult) -> Unit)? = null,
	var complete: ((result: ZwscBleResult) -> Unit)? = null
) : UTSObject()
