/*
 * Carries one Bluetooth device's ID, name and RSSI, each marked non-null.
 */
package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ZwscBleDevice(
	@JsonNotNull
	var deviceId: String,
	@JsonNotNull
	var name: String,
	@JsonNotNull
	var RSSI: Number
) : UTSObject()
