/*
 * Handles Android GATT client callbacks. On connect it stores the BluetoothGatt in gattMap, asks
 * for TARGET_MTU and then starts service discovery. Discovery checks cfgRequiredServices for the
 * current target connDeviceId before calling onServicesReady. Connection changes, notifications
 * and write results reach the registered callbacks on the main thread through runOnMain.
 * Characteristic writes and descriptor writes each use a single set of pending callbacks, which is
 * taken and cleared before markGattIdle runs.
 */
package uts.sdk.modules.zwscBle

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import java.util.UUID

class ZwscGattCallback : BluetoothGattCallback() {
    @SuppressLint("MissingPermission")
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        val device = gatt.device
        val deviceId = device.address
        blog("onConnectionStateChange device=$deviceId status=$status newState=$newState (connDeviceId=$connDeviceId)")

        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                gattMap.set(deviceId, gatt)
                // 协商 MTU：让中央端发送的数据包尽可能大
                val mtuStarted = gatt.requestMtu(TARGET_MTU)
                blog("requestMtu($TARGET_MTU) started=$mtuStarted")
                if (!mtuStarted) {
                    // requestMtu 立即失败时直接进入服务发现
                    blog("discoverServices(fallback) started=${gatt.discoverServices()}")
                }
                // Listeners hear about every device, but the "connected" conn event is raised only
                // for connDeviceId.
                connectionStateCallback?.let { cb ->
                    runOnMain { cb(ZwscConnectionStateChange(deviceId, true)) }
                }
                if (deviceId == connDeviceId) {
                    emitConnEvent("connected", false, "")
                }
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                // A disconnect always drops the device from gattMap; connection-lost handling runs
                // only for the current target, and the client of any other device is closed here.
                gattMap.delete(deviceId)
                connectionStateCallback?.let { cb ->
                    runOnMain { cb(ZwscConnectionStateChange(deviceId, false)) }
                }
                if (deviceId == connDeviceId) {
                    handleConnLost()
                } else {
                    gatt.close()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        super.onMtuChanged(gatt, mtu, status)
        blog("onMtuChanged mtu=$mtu status=$status")
        // 不论 MTU 协商成功与否都进入服务发现
        blog("discoverServices started=${gatt.discoverServices()}")
    }

    @SuppressLint("MissingPermission")
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        super.onServicesDiscovered(gatt, status)
        val deviceId = gatt.device.address
        blog("onServicesDiscovered device=$deviceId status=$status")
        // Results for any device other than connDeviceId are ignored and do not fail the current
        // attempt.
        if (deviceId != connDeviceId) {
            blog("onServicesDiscovered 设备与当前连接目标不一致，忽略")
            return
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            handleConnectAttemptFailed("服务发现失败: $status")
            return
        }
        // 校验必需服务是否存在；缺少则报错
        for (k in 0 until cfgRequiredServices.length.toInt()) {
            val svcId = cfgRequiredServices[k]
            val svc = gatt.getService(UUID.fromString(svcId))
            if (svc == null) {
                handleConnectAttemptFailed("缺少服务: $svcId")
                return
            }
            blog("必需服务已找到: $svcId")
        }
        // Reached only after a successful status with every required service found. An empty
        // cfgRequiredServices list passes straight through.
        onServicesReady()
    }

    @Deprecated("Android legacy callback")
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        // The legacy two-argument callback reads the value from the characteristic. A null value
        // drops the notification.
        @Suppress("DEPRECATION")
        val value = getCharacteristicValue(characteristic) ?: return
        // When no valueChangeCallback is registered, no change object is built.
        valueChangeCallback?.let { cb ->
            val change = ZwscCharacteristicChange(
                gatt.device.address,
                characteristic.service.uuid.toString(),
                characteristic.uuid.toString(),
                bytesToArrayBuffer(value)
            )
            runOnMain { cb(change) }
        }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        super.onCharacteristicWrite(gatt, characteristic, status)
        // The pending callbacks are copied and cleared before markGattIdle and dispatch, so a new
        // write started from inside a callback is not cleared by this completion.
        val onSuccess = pendingWriteSuccess
        val onFail = pendingWriteFail
        val onComplete = pendingWriteComplete
        pendingWriteSuccess = null
        pendingWriteFail = null
        pendingWriteComplete = null
        markGattIdle()
        if (status == BluetoothGatt.GATT_SUCCESS) {
            val result = ok("writeBLECharacteristicValue:ok")
            runOnMain { onSuccess?.invoke(result); onComplete?.invoke(result) }
        } else {
            // Any status other than success maps to code 10008 with the raw GATT status in the
            // message. In both branches, complete runs after success or fail.
            val result = fail(10008, "write fail: $status")
            runOnMain { onFail?.invoke(result); onComplete?.invoke(result) }
        }
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        super.onDescriptorWrite(gatt, descriptor, status)
        blog("onDescriptorWrite uuid=${descriptor.uuid} status=$status")
        // Uses the same take-then-clear order as characteristic writes, here for the pending
        // notify-change request.
        val onSuccess = pendingDescSuccess
        val onFail = pendingDescFail
        val onComplete = pendingDescComplete
        pendingDescSuccess = null
        pendingDescFail = null
        pendingDescComplete = null
        markGattIdle()
        if (status == BluetoothGatt.GATT_SUCCESS) {
            val result = ok("notifyBLECharacteristicValueChange:ok")
            runOnMain { onSuccess?.invoke(result); onComplete?.invoke(result) }
        } else {
            val result = fail(10008, "descriptor write fail: $status")
            runOnMain { onFail?.invoke(result); onComplete?.invoke(result) }
        }
    }
}
