package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 连接事件输出
 * @property event "state_change" | "reconnecting" | "reconnected" | "disconnected" | "failed"
 * @property deviceId 设备ID
 * @property name 设备名称
 * @property state 连接状态
 * @property manual 是否主动断开
 * @property retryCount 重连次数
 * @property errMsg 错误信息
 */
open class ZwscConnEvent(
	@JsonNotNull
	var event: String /* "state_change" | "reconnecting" | "reconnected" | "disconnected" | "failed" */,
	@JsonNotNull
	var deviceId: String,
	@JsonNotNull
	var name: String,
	@JsonNotNull
	var state: Number,
	@JsonNotNull
	var manual: Boolean = false,
	@JsonNotNull
	var retryCount: Number,
	@JsonNotNull
	var errMsg: String
) : UTSObject()
