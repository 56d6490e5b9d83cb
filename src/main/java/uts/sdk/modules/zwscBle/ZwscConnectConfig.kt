package uts.sdk.modules.zwscBle

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 连接配置
 * @property connectTimeout 连接超时时间
 * @property connectRetryMax 连接重试次数
 * @property autoReconnect 是否自动重连
 * @property reconnectInterval 重连间隔
 * @property reconnectMax 重连最大次数
 * @property requiredServices 需要的服务ID
 * @property notifyList 通知列表
 */
open class ZwscConnectConfig(
	var connectTimeout: Number? = null,
	var connectRetryMax: Number? = null,
	var autoReconnect: Boolean? = null,
	var reconnectInterval: Number? = null,
	var reconnectMax: Number? = null,
	var requiredServices: UTSArray<String>? = null,
	var notifyList: UTSArray<ZwscNotifyTarget>? = null
) : UTSObject()
