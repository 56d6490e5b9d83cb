package uts.sdk.modules.zwscBle

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 写入参数
 * @property deviceId 设备ID
 * @property serviceId 服务ID
 * @property characteristicId 特征ID
 * @property value 数据
 * @property writeType "write" | "writeNoRsp"
 * @property success 成功回调
 * @property fail 失败回调
 * @property complete 完成回调
 */
open class WriteOptions(
	@JsonNotNull
	var deviceId: String,
	@JsonNotNull
	var serviceId: String,
	@JsonNotNull
	var characteristicId: String,
	@JsonNotNull
	var value: ArrayBuffer,
	var writeType: String? = null /* "write" | "writeNoRsp" */,
	var success: ((result: ZwscBleResult) -> Unit)? = null,
	var fail: ((result: ZwscBleResult) -> Unit)? = null,
	var complete: ((result: ZwscBleResult) -> Unit)? = null
) : UTSObject()
