/*
 * Sends each BLE scan result to deviceFoundCallback as a ZwscBleDevice on the main thread. On scan
 * failure it clears bleScanning and reports the adapter state.
 */
package uts.sdk.modules.zwscBle

import android.annotation.SuppressLint
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

class ZwscScanCallback : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        super.onScanResult(callbackType, result)
        // Results with no device are skipped, and a missing name becomes an empty string.
        val device = result.device ?: return
        @SuppressLint("MissingPermission")
        val info = ZwscBleDevice(device.address, device.name ?: "", result.rssi)
        deviceFoundCallback?.let { cb -> runOnMain { cb(info) } }
    }

    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        // A failed scan is logged and ends discovery; adapter-state listeners see discovering false.
        blog("onScanFailed errorCode=$errorCode")
        bleScanning = false
        emitAdapterState()
    }
}
