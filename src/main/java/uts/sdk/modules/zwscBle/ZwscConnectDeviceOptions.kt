package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 连接参数
 * @property deviceId 设备ID
 * @property name 设备名称
 * @property config 连接配置
 */
open class ZwscConnectDeviceOptions(
	@JsonNotNull
	var deviceId: String,
	var name: String? = null,
	var config: ZwscConnectConfig? = null
) : UTSObject()
