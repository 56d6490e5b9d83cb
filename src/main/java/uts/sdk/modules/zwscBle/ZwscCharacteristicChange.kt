/*
 * Carries a characteristic's new value bytes, keyed by device, service and characteristic ID, all
 * non-null.
 */
package uts.sdk.modules.zwscBle

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ZwscCharacteristicChange(
	@JsonNotNull
	var deviceId: String,
	@JsonNotNull
	var serviceId: String,
	@JsonNotNull
	var characteristicId: String,
	@JsonNotNull
	var value: ArrayBuffer
) : UTSObject()
