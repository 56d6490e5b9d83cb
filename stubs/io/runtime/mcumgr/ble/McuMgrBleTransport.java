// Stand-in for mcumgr McuMgrBleTransport: a GATT client of the device's SMP service. It connects on the first send
// (and again after the device drops the link), writes each frame to the SMP characteristic with response and
// reports the write's outcome.
package io.runtime.mcumgr.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import io.runtime.mcumgr.McuMgrTransport;
import io.runtime.mcumgr.exception.McuMgrException;

import java.util.UUID;

public class McuMgrBleTransport implements McuMgrTransport {
    public static final UUID SMP_SERVICE_UUID = UUID.fromString("8D53DC1D-1DB7-4CD3-868B-8A527460AA84");
    public static final UUID SMP_CHARACTERISTIC_UUID = UUID.fromString("DA2E7828-FBCE-4E01-AE9E-261174997C48");

    private final Context context;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic smp;
    private byte[] frame;
    private Callback callback;

    public McuMgrBleTransport(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public synchronized void send(byte[] frame, Callback callback) {
        // A frame sent while another is still in flight fails at once in this stub, whereas the
        // real transport queues requests and runs them in turn.
        if (this.callback != null) {
            callback.onError(new McuMgrException("transport busy"));
            return;
        }
        this.frame = frame;
        this.callback = callback;
        if (smp != null) {
            write();
        } else if (gatt == null) {
            gatt = device.connectGatt(context, false, gattCallback);
            if (gatt == null) fail("connect failed");
        }
    }

    public synchronized void release() {
        callback = null;
        BluetoothGatt g = gatt;
        gatt = null;
        smp = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    private synchronized void write() {
        smp.setValue(frame);
        smp.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(smp)) fail("write not started");
    }

    private synchronized Callback take() {
        Callback cb = callback;
        callback = null;
        return cb;
    }

    private void fail(String message) {
        Callback cb = take();
        if (cb != null) cb.onError(new McuMgrException(message));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (McuMgrBleTransport.this) {
                    if (gatt == g) {
                        gatt = null;
                        smp = null;
                    }
                }
                g.close();
                fail("device disconnected");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SMP_SERVICE_UUID);
            BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(SMP_CHARACTERISTIC_UUID);
            if (c == null) {
                fail("device has no SMP service");
                return;
            }
            synchronized (McuMgrBleTransport.this) {
                smp = c;
                if (callback != null) write();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("write failed: " + status);
                return;
            }
            // Success here is the write's acknowledgement alone; the real transport enables
            // notifications on the SMP characteristic and completes a request only when the
            // device's response arrives.
            Callback cb = take();
            if (cb != null) cb.onSent();
        }
    };
}
