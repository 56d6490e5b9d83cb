/*
 * Reports a device ID and whether it is connected; connected defaults to false.
 */
package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ZwscConnectionStateChange(
	@JsonNotNull
	var deviceId: String,
	@JsonNotNull
	var connected: Boolean = false
) : UTSObject()
