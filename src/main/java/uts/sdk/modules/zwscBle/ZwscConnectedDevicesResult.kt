/*
 * Result code and message plus a list of ZwscBleDevice entries, all marked non-null.
 */
package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ZwscConnectedDevicesResult(
	@JsonNotNull
	var code: Number,
	@JsonNotNull
	var errMsg: String,
	@JsonNotNull
	var devices: UTSArray<ZwscBleDevice>
) : UTSObject()
