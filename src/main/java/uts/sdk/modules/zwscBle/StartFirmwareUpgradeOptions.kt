package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Options of startFirmwareUpgrade: the device, the image file, the swap wait (default 30000 ms), the least gap
 * between two uploading events (default 200 ms) and the progress callback.
 */
open class StartFirmwareUpgradeOptions(
	@JsonNotNull
	var deviceId: String,
	@JsonNotNull
	var filePath: String,
	var estimatedSwapTime: Number? = null,
	var progressInterval: Number? = null,
	var onProgress: ((progress: ZwscDfuProgress) -> Unit)? = null
) : UTSObject()
