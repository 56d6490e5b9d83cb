/*
 * Updates a Bluetooth LE device's firmware with the mcumgr library. It checks the device address
 * and firmware URL, then scans for the device while a timer thread reports a timeout after five
 * seconds unless a scan match interrupts it first. On a match it connects over GATT, downloads the
 * image and starts the upgrade. Every outcome reaches the stored JS callback as JSON with act
 * IDT_UPDATE and a numeric result: -1 failure or timeout, 0 canceled, 1 progress, 2 completed, 3
 * state change, 4 started. The last matched device and scan callback are kept, so a repeat call
 * for the same address skips scanning.
 */
package com.wx45.app.nativeModel.nRF;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.wx45.app.utils.OKManger;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback;
import io.runtime.mcumgr.dfu.FirmwareUpgradeController;
import io.runtime.mcumgr.dfu.FirmwareUpgradeManager;
import io.runtime.mcumgr.exception.McuMgrException;

/**
 * Des: 工装板升级
 */
public class UpdateToolingPlateModel extends UniModule {

    final String TAG = "智能检测工装固件升级";
    BluetoothLeScanner scanner;
    /**
     * Set by updateMcu; the failure and cancel paths disconnect through it.
     */
    BluetoothGatt bluetoothGatt;
    /**
     * Replaced on each updateTool call, so events from an earlier run go to the newest callback.
     */
    UniJSCallback callback;

    @UniJSMethod(uiThread = true)
    public void updateTool(JSONObject options, UniJSCallback callback) {
        try {
            this.callback = callback;
            String deviceId = options.getString("deviceId");
            String updateBinUrl = options.getString("url");
            if (deviceId == null || deviceId.isEmpty()) {
                Toast.makeText(mUniSDKInstance.getContext(), "请指定要更新的智能检测工装蓝牙地址", Toast.LENGTH_SHORT).show();
                return;
            }
            if (updateBinUrl == null || updateBinUrl.isEmpty()) {
                Toast.makeText(mUniSDKInstance.getContext(), "更新固件URL地址必传", Toast.LENGTH_SHORT).show();
                return;
            }

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Toast.makeText(mUniSDKInstance.getContext(), "请开启设备蓝牙", Toast.LENGTH_SHORT).show();
                return;
            }

            // If updateMcu interrupts this thread during the sleep, it ends quietly; otherwise
            // after 5000 ms it stops the scan and reports result -1 with msg timeOut.
            Thread thread = new Thread(() -> {
                try {
                    Thread.sleep(5000);
                    // 超时未找到工装：停止扫描
                    scanner.stopScan(scanCallback);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mUniSDKInstance.getContext(), "固件更新：连接工装超时", Toast.LENGTH_SHORT).show());

                    JSONObject result = new JSONObject();
                    result.put("act", "IDT_UPDATE");
                    result.put("result", -1);
                    result.put("msg", "timeOut");
                    // invokeAndKeepAlive keeps the callback usable, so the same JS callback also
                    // receives later events.
                    callback.invokeAndKeepAlive(result);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });

            //启动超时检测工装连接线程
            thread.start();

            // The scanner is assigned after the timer starts; the timer reads the field only after
            // its 5000 ms sleep.
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            // Only shows a toast when a permission is missing and returns nothing, so the code
            // below runs either way.
            checkPermission();
            // Reuses the device cached by an earlier call when its address matches; updateMcu
            // still interrupts this call's timer.
            if (scanDevice != null && scanCallback != null && scanDevice.getAddress().equals(deviceId)) {
                updateMcu(thread, scanCallback, scanDevice, updateBinUrl);
                return;
            }

            // Compares each scan result with the requested address; the first match is cached and
            // starts the update.
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    if (device.getAddress().equals(deviceId)) {
                        scanDevice = device;
                        updateMcu(thread, this, device, updateBinUrl);
                    }
                }
            };
            scanner.startScan(scanCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private ScanCallback scanCallback;
    private BluetoothDevice scanDevice;


    /**
     * Order: cancel the timeout, stop scanning, connect, configure the upgrade manager, then
     * download the image, whose arrival starts the upgrade.
     */
    private void updateMcu(Thread thread, ScanCallback scanCallback, BluetoothDevice device, String updateBinUrl) {
        //被扫描到后将超时线程中断
        thread.interrupt();

        //获取到工装对象以后停止扫描
        checkPermission();
        // Stops the scan that produced the match, which may be the cached callback from an earlier
        // call.
        scanner.stopScan(scanCallback);

        //连接到指定蓝牙设备
        bluetoothGatt = connectToDevice(device);

        //启动设备固件升级
        McuMgrBleTransport transport = new McuMgrBleTransport(mUniSDKInstance.getContext(), bluetoothGatt.getDevice());
        FirmwareUpgradeManager dfuManager = new FirmwareUpgradeManager(transport, new DFUCallback());
        // 30 * 1000 = 30000 ms, the time the manager is told the device needs to swap images after
        // reset.
        dfuManager.setEstimatedSwapTime(30 * 1000);
        // A window capacity of 1 sends the image one upload chunk at a time.
        dfuManager.setWindowUploadCapacity(1);
        // 使用测试和确认，表示升级后立刻重置设备，然后需要通过连接确认固件升级并执行交换
        dfuManager.setMode(FirmwareUpgradeManager.Mode.TEST_AND_CONFIRM);

        OKManger.getInstance().asyncGetByteByURL(updateBinUrl, new OKManger.BytesCallback() {
            @Override
            public void onResponse(byte[] bytesRes) {
                try {
                    // start receives the whole downloaded image as a byte array.
                    dfuManager.start(bytesRes);
                } catch (Exception e) {
                    Log.e(TAG, "固件更新失败");
                    JSONObject result = new JSONObject();
                    result.put("act", "IDT_UPDATE");
                    result.put("result", -1);
                    result.put("msg", "onUpgradeFailed");
                    bluetoothGatt.disconnect();
                    UpdateToolingPlateModel.this.callback.invokeAndKeepAlive(result);
                    // The failure is reported and the link dropped before the exception is
                    // rethrown wrapped.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError() {
                Log.e(TAG, "固件下载失败");
                JSONObject result = new JSONObject();
                result.put("act", "IDT_UPDATE");
                result.put("result", -1);
                result.put("msg", "onUpgradeFailed");
                bluetoothGatt.disconnect();
                UpdateToolingPlateModel.this.callback.invokeAndKeepAlive(result);
            }
        });
    }


    /**
     * Turns each upgrade event into one callback message with the result code for that event.
     */
    class DFUCallback implements FirmwareUpgradeCallback {

        @Override
        public void onUpgradeStarted(FirmwareUpgradeController firmwareUpgradeController) {
            JSONObject result = new JSONObject();
            result.put("act", "IDT_UPDATE");
            result.put("result", 4);
            result.put("msg", "onUpgradeStarted");

            Log.i(TAG, "onUpgradeStarted:" + firmwareUpgradeController.toString());
            UpdateToolingPlateModel.this.callback.invokeAndKeepAlive(result);
        }

        @Override
        public void onStateChanged(FirmwareUpgradeManager.State previousState, FirmwareUpgradeManager.State newState) {
            JSONObject result = new JSONObject();
            result.put("act", "IDT_UPDATE");
            result.put("result", 3);
            result.put("msg", "onStateChanged");

            Log.i(TAG, "onStateChanged:" + previousState.name() + " " + newState.name());
            UpdateToolingPlateModel.this.callback.invokeAndKeepAlive(result);
        }

        @Override
        public void onUpgradeCompleted() {
            JSONObject result = new JSONObject();
            result.put("act", "IDT_UPDATE");
            result.put("result", 2);
            result.put("msg", "onUpgradeCompleted");

            Log.i(TAG, "onUpgradeCompleted");
            UpdateToolingPlateModel.this.callback.invokeAndKeepAlive(result);
        }

        @Override
        public void onUpgradeFailed(FirmwareUpgradeManager.State state, McuMgrException e) {
            JSONObject result = new JSONObject();
            result.put("act", "IDT_UPDATE");
            result.put("result", -1);
            result.put("msg", "onUpgradeFailed");
            Log.i(TAG, "onUpgradeFailed:" + state.name() + " " + e.getMessage());
            // Failure and cancel disconnect the GATT link, which the disconnected state in
            // gattCallback then closes.
            bluetoothGatt.disconnect();
            UpdateToolingPlateModel.this.callback.invokeAndKeepAlive(result);
        }

        @Override
        public void onUpgradeCanceled(FirmwareUpgradeManager.State state) {
            JSONObject result = new JSONObject();
            result.put("act", "IDT_UPDATE");
            result.put("result", 0);
            result.put("msg", "onUpgradeCanceled");

            Log.i(TAG, "onUpgradeCanceled:" + state.name());
            bluetoothGatt.disconnect();
            UpdateToolingPlateModel.this.callback.invokeAndKeepAlive(result);
        }

        /**
         * i is bytes sent and i1 the image size, e.g. 51200 of 204800 means 25% uploaded.
         */
        @Override
        public void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp) {

            JSONObject result = new JSONObject();
            result.put("act", "IDT_UPDATE");
            result.put("result", 1);
            result.put("msg", "onUploadProgressChanged");
            result.put("i", bytesSent);
            result.put("i1", imageSize);
            result.put("l", timestamp);

            Log.i(TAG, "onUploadProgressChanged:" + bytesSent + " " + imageSize + " " + timestamp);
            UpdateToolingPlateModel.this.callback.invokeAndKeepAlive(result);
        }
    }


    /**
     * Checks scan permission first and returns after its toast, so at most one toast shows per
     * call.
     */
    private void checkPermission() {
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mUniSDKInstance.getContext(), "请授予蓝牙扫描权限", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(mUniSDKInstance.getContext(), "请授予蓝牙连接权限", Toast.LENGTH_SHORT).show();
        }
    }

    private BluetoothGatt connectToDevice(BluetoothDevice device) {
        checkPermission();
        // autoConnect false asks for a direct connection attempt rather than a background one.
        return device.connectGatt(mUniSDKInstance.getContext(), false, gattCallback);
    }


    /**
     * Discovers services once connected, and closes the GATT handle on disconnect to free its
     * resources.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            checkPermission();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
            }
        }

    };
}
