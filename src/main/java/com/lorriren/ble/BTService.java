/*
 * Runs an Android bound service that scans for BLE devices, connects to one over GATT and
 * exchanges text with its UART-style service. Scan results and connection state changes go out as
 * broadcasts. Incoming notifications pass through handleReceived to a ServiceCallback, either
 * whole or, in ANSI mode, through parseAnsiChunk, which splits them into lines, strips colour tags
 * and keeps partial lines and partial tags across calls in mData and mDataTag. Outgoing text is
 * sent in chunks of at most 20 characters, and each chunk waits on a ConditionVariable that
 * onCharacteristicWrite opens. A client binds, scans, calls connect with a found device, then
 * write and finally disconnect; connect and the scan calls return early while the adapter is null.
 */
package com.lorriren.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class BTService extends Service {
    /**
     * Set by initBluetooth and null when the device has no Bluetooth adapter; most public methods
     * check it first and return early.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The current connection: replaced by connect, then closed and cleared when the disconnected
     * state arrives or the service is destroyed.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set only when a scan starts successfully and cleared by stopLeScan; the timeout runnable
     * reads it so that a scan that was already stopped is not stopped a second time.
     */
    private boolean mIsScanning = false;
    /**
     * ANSI-mode text of the current line received so far, without its newline; it is put in front
     * of the first line completed in a later chunk.
     */
    private String mData = "";
    /**
     * Tail of the previous chunk, starting at a colour tag that was not yet complete;
     * parseAnsiChunk puts it back in front of the next chunk so that a tag split across
     * notifications can still be matched.
     */
    private String mDataTag = "";
    private boolean mAnsiMode = false;
    /**
     * Closed by writeBytes before each write and opened by onCharacteristicWrite on success, so
     * each chunk waits for its own confirmation.
     */
    private ConditionVariable mCVWrite = new ConditionVariable();
    /**
     * Holds a BluetoothLeScanner on API 21 and later and stays null below that; it is stored as
     * Object and cast where it is used.
     */
    private Object mLeScanner;
    /**
     * Holds a ScanCallback on API 21 and later, otherwise a BluetoothAdapter.LeScanCallback; start
     * and stop cast it to the matching type.
     */
    private Object mScanCallBack;
    /**
     * Receives each line of incoming text; connect sets it, disconnect clears it, and every use
     * checks it for null.
     */
    private ServiceCallback mListener;

    public final static UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    public final static UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor, which enableTxNotification writes to turn on
     * notifications from the peripheral.
     */
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final static UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * RX_CHAR_UUID is written by writeBytes. TX_CHAR_UUID carries incoming data as notifications.
     */
    public final static UUID UART_BASE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public final static UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public final static UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Lets a client in the same process get the service instance from the binder that onBind
     * returns.
     */
    public class LocalBinder extends Binder {
        BTService getService() {
            return BTService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Single callback shared by every connection that connect opens.
     */
    BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery is started on connect; its success reaches onServicesDiscovered, which
                // then turns on incoming notifications.
                Log.i("BTService", "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing releases the client, and clearing the field makes writeBytes and
                // disconnect see that there is no connection.
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            // Broadcast for every state change, including intermediate ones, with the device and
            // the new state as extras.
            Intent intent = new Intent("com..uartble.action.CONNECTION_STATE_CHANGED");
            intent.putExtra("com..uartble.extra.EXTRA_DEVICE", gatt.getDevice());
            intent.putExtra("com..uartble.extra.CONNECTION_STATE", newState);
            sendBroadcast(intent);
        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Notifications are enabled only after a successful discovery, because getService
            // finds nothing before that.
            if (status == BluetoothGatt.GATT_SUCCESS) {
               Log.i("BTService", "onServicesDiscovered success, " + mBluetoothGatt);
               enableTxNotification();
            } else {
                Log.e("BTService", "onServicesDiscovered receive " + status);
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // The value is logged even when the read failed; only a successful read reaches
            // handleReceived.
            Log.i("BTService", "onCharacteristicRead:" + characteristic.getStringValue(0));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleReceived(characteristic);
            }
        }

        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notification path for data the peripheral sends on the TX characteristic.
            Log.i("BTService", "onCharacteristicChanged:" + characteristic.getStringValue(0));
            handleReceived(characteristic);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            // These overrides only log the status and defer to the base class.
            Log.i("BTService", "onReliableWriteCompleted status " + status);
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.i("BTService", "onReadRemoteRssi status " + status);
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.i("BTService", "onMtuChanged status " + status);
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i("BTService", "onDescriptorRead status " + status);
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i("BTService", "onDescriptorWrite status " + status);
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed write leaves the condition closed, so the waiting writeBytes times out
            // after 50 ms and reports false.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCVWrite.open();
            }
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    /**
     * Decodes the value from offset 0 and drops it when empty. Outside ANSI mode each notification
     * is passed on whole, so lines are neither joined nor split.
     */
    private void handleReceived(BluetoothGattCharacteristic characteristic) {
        String data = characteristic.getStringValue(0);
        if (data.length() > 0) {
            if (mAnsiMode) {
                parseAnsiChunk(data);
            } else {
                if (mListener != null) {
                    mListener.onLine(data);
                }
            }
        }
    }

    /**
     * Writes one chunk to the RX_CHAR_UUID characteristic and waits for confirmation. Needs
     * mBluetoothGatt to be set with services discovered. Returns false if there is no connection
     * or the service or characteristic is absent.
     */
    private boolean writeBytes(byte[] data) {
        if (mBluetoothGatt == null) {
            Log.e("BTService", "mBluetoothGatt is null, Can't write!");
            return false;
        }
        // The service and characteristic are looked up again on every write, so the method works
        // only after discovery has finished.
        BluetoothGattService RxService = mBluetoothGatt.getService(BTService.UART_BASE_UUID);
        if (RxService == null) {
            Log.e("BTService", "RX Service not found!");
            return false;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(BTService.RX_CHAR_UUID);
        if (RxChar == null) {
            Log.e("BTService", "RX Char not found!");
            return false;
        }

        RxChar.setValue(data);
        // Closing before the write stops an open state left over from an earlier confirmation from
        // releasing block at once.
        mCVWrite.close();
        Log.i("BTService", "start to writeCharacteristic");
        boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
        // The wait lasts at most 50 ms; on timeout the result is false even if writeCharacteristic
        // accepted the request.
        if (mCVWrite.block(50) == false) {
            Log.i("BTService", "mCVWrite.block returns with false");
            status = false;
        }
        return status;
    }


    /**
     * Splits ANSI-mode input into lines and strips colour tags. A tag is ESC, '[', a code, then
     * 'm'. matchIndex is 1 after ESC, 2 after '[' and 3 once the opening tag ends; 4 and 5 do the
     * same for the next tag, which is taken as the closing one whatever its code. A newline ends
     * the tags being tracked, so a pair is only stripped within one line.
     */
    private synchronized void parseAnsiChunk(String data) {
        // Prefixing the kept tag tail makes the scan restart at the tag that the previous chunk
        // left unfinished.
        StringBuffer sb = new StringBuffer(mDataTag + data);
        int startPos = 0;
        int matchIndex = 0;
        // length of the opening tag
        int matchLen = 0;
        // length of the closing tag
        int matchToLen = 0;
        // matchFrom and matchTo are the indexes of the ESC that opens the opening tag and of the
        // ESC that opens the closing tag.
        int matchFrom = 0;
        int matchTo = 0;

        //parse escape charaters, "000110" <ESC>[1m<ESC>[91m22<ESC>[0m<ESC>[0m
        for (int i = 0; sb.length() > i; i ++) {
            char ch = sb.charAt(i);
            switch (ch) {
                case '\n':
                    String line = sb.substring(startPos, i);
                    // Only the first line of a chunk can continue text from earlier calls, so only
                    // it gets mData in front.
                    if (startPos == 0) {
                        line = mData + line;
                    }
                    if (mListener != null) {
                        mListener.onLine(line);
                    }
                    // Tag tracking is reset at each newline; an unfinished tag before the newline
                    // stays in the line as plain text.
                    startPos = i + 1;
                    mData = "";
                    mDataTag = "";
                    matchIndex = 0;
                    matchLen = 0;
                    matchToLen = 0;
                    break;
                case 27: //ESC
                    // An ESC at any other stage is ignored; it neither restarts nor cancels the
                    // current match.
                    if (matchIndex == 0) {
                        matchFrom = i;
                        matchIndex = 1;
                        matchLen = 1;
                    } else if (matchIndex == 3) {
                        matchTo = i;
                        matchIndex = 4;
                        matchToLen = 1;
                    }
                    break;
                case '[':
                    if (matchIndex == 1) {
                        matchLen ++;
                        matchIndex ++;
                    } else if (matchIndex == 4) {
                        matchToLen ++;
                        matchIndex ++;
                    }
                    break;
                case 'm':
                    // A tag whose running length has passed 10 is not treated as a tag; tracking
                    // restarts and the characters stay in the text.
                    if (matchLen > 10 || matchToLen > 10){
                        matchIndex = 0;
                        matchLen = 0;
                        matchToLen = 0;
                        matchFrom = 0;
                        matchTo = 0;
                    }
                    else if (matchIndex == 2) {
                        matchLen ++;
                        matchIndex ++;
                    } else if (matchIndex == 5) {
                        matchToLen ++;
                        Log.i("BTService", "Charaters with tag:" + sb.toString());
                        // The closing tag lies later, so deleting it first keeps matchFrom valid;
                        // deleting the opening tag first would shift matchTo.
                        sb.delete(matchTo, matchTo + matchToLen);
                        sb.delete(matchFrom, matchFrom + matchLen);
                        Log.i("BTService", "Charaters without tag:" + sb.toString());
                        // i pointed at the closing 'm'; stepping back by both removed lengths
                        // makes i++ land on the first character after the removed tag. In the
                        // example above, i goes from 12 to 3, and the next step reads the newline
                        // at 4.
                        i -= matchLen + matchToLen;
                        matchIndex = 0;
                    }
                    break;
                default:
                    // Characters are counted only inside a tag's code, at stages 2 and 5; text
                    // between the two tags leaves the state at 3.
                    if (matchIndex == 2) {
                        matchLen ++;
                    } else if (matchIndex == 5) {
                        matchToLen ++;
                    }
                    break;
            }
        }
        // When an unfinished tag began on the current line, the text before it joins mData and
        // everything from the tag onward, including any text after a completed opening tag, is
        // kept for the next call. Example: a chunk ending "xy", ESC, "[9" adds "xy" to mData.
        if ((startPos < sb.length()) &&
                (matchIndex > 0 && matchIndex < 6) &&
                (startPos <= matchFrom)) {
            mData += sb.substring(startPos, matchFrom);
            mDataTag = sb.substring(matchFrom);
        } else if (startPos < sb.length()) {
            mData += sb.substring(startPos);
            mDataTag = "";
        } else {
            // The chunk ended exactly at a newline, so nothing is carried over.
            mData = "";
            mDataTag = "";
        }
        Log.i("BTService", "Charaters result:" + sb.toString() +", mData: " + mData + ", mDataTag:" + mDataTag);
    }

    /**
     * Called from onCreate and again at each startLeScan, so the adapter and scanner are fetched
     * afresh when a scan starts.
     */
    private void initBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e("BTService", "BluetoothAdapter is null");
        }
        else {
            // getBluetoothLeScanner exists from API 21; below that, scans go through the adapter's
            // own startLeScan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            // Kept once made, so stopLeScan stops a scan started with it earlier.
            if (mScanCallBack == null) {
                createScanCallback();
            }
        }

    }

    /**
     * Builds the callback type that matches the API level, stores it in mScanCallBack and also
     * returns it. Both kinds broadcast each found device with the device as an extra.
     */
    private Object createScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScanCallBack = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    // A result without a device is skipped.
                    if (device == null) {
                        return;
                    }
                    Log.i("BTService", "onScanResult:" + device.getName());
                    Intent intent = new Intent("com..uartble.action.ACTION_DEVICE_FOUND");
                    intent.putExtra("com..uartble.extra.EXTRA_DEVICE", device);
                    sendBroadcast(intent);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    Log.i("BTService", "onBatchScanResults:" + results.size());
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.i("BTService", "onScanFailed:" + errorCode);
                    super.onScanFailed(errorCode);
                }
            };
        }
        else {
            mScanCallBack = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Log.i("BTService", "onLeScan:" + device.getName());
                    Intent intent = new Intent("com..uartble.action.ACTION_DEVICE_FOUND");
                    intent.putExtra("com..uartble.extra.EXTRA_DEVICE", device);
                    sendBroadcast(intent);
                }
            };
        }
        return mScanCallBack;
    }

    /**
     * Notifications need two steps: the local enable through setCharacteristicNotification and a
     * write to the peripheral's CCCD. The result of the descriptor write arrives in
     * onDescriptorWrite, which only logs it.
     */
    private void enableTxNotification() {
        if (mBluetoothAdapter == null) {
            Log.e("BTService", "BluetoothAdapter is null, Can't enableTXNotification!");
        }
        else if (mBluetoothGatt == null) {
            Log.i("BTService", "mBluetoothGatt is null");
        }
        else {
            BluetoothGattService UARTService = mBluetoothGatt.getService(UART_BASE_UUID);
            if (UARTService == null) {
                // A missing service or characteristic is shown to the user as a toast rather than
                // only logged.
                showToast("Rx Service not found!");
                return;
            }
            BluetoothGattCharacteristic TxChar = UARTService.getCharacteristic(TX_CHAR_UUID);
            if (TxChar == null) {
                showToast("Tx charateristic not found!");
                return;
            }
            mBluetoothGatt.setCharacteristicNotification(TxChar, true);
            BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * GATT callbacks run on a thread without a Looper, so the toast is shown from the main thread.
     */
    private void showToast(final String text) {
        // The Handler is bound to the main Looper, so run executes on the main thread whatever
        // thread posts it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs initBluetooth to have found an adapter. The connection result arrives later through
     * onConnectionStateChange, not as a return value.
     */
    public void connect(BluetoothDevice device, boolean ansimode, ServiceCallback listener) {
        if (mBluetoothAdapter == null) {
            Log.e("BTService", "BluetoothAdapter is null, Can't connect!");
            return;
        }
        if (device.getAddress() == null) {
            Log.e("BTService", "Device address is null");
            return;
        }

        // Set before connectGatt so callbacks from this connection use them. autoConnect is false,
        // which makes this a direct connection attempt. A previous connection is closed first, so
        // no callback of it comes after.
        mAnsiMode = ansimode;
        mListener = listener;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
    }

    public boolean isScanning() {
        return mIsScanning;
    }

    /**
     * The timeout is in milliseconds. A negative value becomes 10*1000, which is 10 s, and zero is
     * accepted, so the stop is posted with no delay.
     */
    public boolean startLeScan(int timeout) {
        initBluetooth();
        Log.i("BTService", "StartLeScan......");
        if (mBluetoothAdapter == null) {
            Log.e("BTService", "BluetoothAdapter is null, Can't startLeScan!");
            return false;
        }
        boolean ret = false;
        if (mScanCallBack == null) {
            Log.e("BTService", "CallBack is null, Can't startLeScan!");
            return false;
        }

        if (timeout < 0) {
            Log.e("BTService", "StartLeScan timeout is invalid, set timeout to default value 10s");
            timeout = 10*1000;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // There is no scanner while Bluetooth is off.
            if (mLeScanner == null) {
                Log.e("BTService", "BluetoothLeScanner is null, Can't startLeScan!");
                return false;
            }
            ((BluetoothLeScanner)mLeScanner).startScan((ScanCallback) mScanCallBack);
            // startScan returns nothing, so a scan on this path counts as started.
            ret = true;
        }
        else {
            ret = mBluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) mScanCallBack);
        }
        // new Handler() uses the calling thread's Looper, so this method must run on a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stop is posted even when the start failed; it acts only if mIsScanning is
                // still true when it fires.
                if (mIsScanning) {
                    stopLeScan();
                }
            }
        }, timeout);
        if (ret) {
            mIsScanning = true;
            Intent intent = new Intent("com..uartble.action.ACTION_BLESCAN_STARTED");
            getApplicationContext().sendBroadcast(intent);
        }

        return ret;
    }

    /**
     * In ANSI mode a trailing newline is added. Sending stops at the first chunk that fails or is
     * not confirmed in time, and the result is then false.
     */
    public boolean write(String cmd) {
        if (mAnsiMode) {
            cmd = cmd + "\n";
        }
        boolean ret = false;
        int outLen = cmd.length();

        int start = 0, end = 20;
        if (cmd.length() > 20) {
            // send in chunks of at most 20 characters
            for (start = 0; start < outLen; ) {
                // Chunks are measured in characters and each is encoded on its own, so a chunk is
                // 20 bytes only when all its characters take one byte in UTF-8.
                String tmp = cmd.substring(start, end);
                try {
                    ret = writeBytes(tmp.getBytes("UTF-8"));
                    Log.i("BTService", "write info: " + tmp + ", ret:" + ret);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return false;
                }
                // An unconfirmed chunk may still be pending, and the stack rejects a write issued
                // meanwhile.
                if (!ret) {
                    break;
                }
                // The next end is capped at outLen, so the last chunk may be shorter and the loop
                // ends when start reaches outLen.
                int next = end + 20;
                if(next > outLen) {
                    next = outLen;
                }
                start = end;
                end = next;
            }
        } else {
            try {
                ret = writeBytes(cmd.getBytes("UTF-8"));
                Log.i("BTService", "write cmd : " + cmd + ", ret:" + ret);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }


    /**
     * Clears mIsScanning before stopping, and broadcasts the finished action even when no scan was
     * running.
     */
    public void stopLeScan() {
        if (mBluetoothAdapter == null) {
            Log.e("BTService", "BluetoothAdapter is null, Can't stopLeScan!");
            return;
        }

        if (mScanCallBack == null) {
            Log.e("BTService", "CallBack is null, Can't stopLeScan!");
            return;
        }
        mIsScanning = false;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((BluetoothLeScanner)mLeScanner).stopScan((ScanCallback) mScanCallBack);
        }
        else {
            btAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) mScanCallBack);
        }
        Intent intent = new Intent("com..uartble.action.ACTION_BLESCAN_FINISHED");
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Clears the line buffers and the listener before the disconnect request, so data arriving
     * afterwards reaches no listener. The gatt is closed later in onConnectionStateChange.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null) {
            Log.e("BTService", "BluetoothAdapter is null, Can't disconnect!");
            return;
        }
        if (mBluetoothGatt == null) {
            Log.i("BTService", "mBluetoothGatt is null");
            return;
        }
        mData = "";
        mDataTag = "";
        mListener = null;
        mBluetoothGatt.disconnect();
    }

    /**
     * onLine is called from the GATT callback thread, so a listener that touches views must post
     * to the main thread.
     */
    public interface ServiceCallback {
        public void onLine(String content);
    }

    public BTService() {
    }

    /**
     * Every bind gets the same LocalBinder.
     */
    public IBinder onBind(Intent intent) {
        Log.i("BTService", "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.i("BTService", "onCreate");
        super.onCreate();
        // Running initBluetooth here lets connect work without a scan first.
        initBluetooth();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an active scan and closes the gatt directly, without waiting for a disconnect
        // callback.
        if (mIsScanning) {
            stopLeScan();
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

}
