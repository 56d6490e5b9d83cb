package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 连接状态快照
 * @property deviceId 设备ID
 * @property name 设备名称
 * @property state 连接状态
 * @property reconnecting 是否重连中
 */
open class ZwscConnSnapshot(
	@JsonNotNull
	var deviceId: String,
	@JsonNotNull
	var name: String,
	@JsonNotNull
	var state: Number,
	@JsonNotNull
	var reconnecting: Boolean = false
) : UTSObject()
