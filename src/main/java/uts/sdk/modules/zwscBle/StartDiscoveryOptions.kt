package uts.sdk.modules.zwscBle

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Options of startBluetoothDevicesDiscovery. services and allowDuplicatesKey are accepted but not read: the scan is
 * unfiltered and reports every advertisement.
 */
open class StartDiscoveryOptions(
	var services: UTSArray<String>? = null,
	var allowDuplicatesKey: Boolean? = null,
	var success: ((result: ZwscBleResult) -> Unit)? = null,
	var fail: ((result: ZwscBleResult) -> Unit)? = null,
	var complete: ((result: ZwscBleResult) -> Unit)? = null
) : UTSObject()
