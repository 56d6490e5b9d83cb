/*
 * Result code and message, the type WriteOptions hands to its success, fail and complete
 * callbacks.
 */
package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ZwscBleResult(
	@JsonNotNull
	var code: Number,
	@JsonNotNull
	var errMsg: String
) : UTSObject()
