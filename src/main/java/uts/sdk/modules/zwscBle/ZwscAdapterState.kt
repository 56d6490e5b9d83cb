package uts.sdk.modules.zwscBle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 蓝牙适配器状态
 * @property available 是否可用
 * @property discovering 是否扫描中
 */
open class ZwscAdapterState(
	@JsonNotNull
	var available: Boolean = false,
	@JsonNotNull
	var discovering: Boolean = false
) : UTSObject()
