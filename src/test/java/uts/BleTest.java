/*
 * Exercises the zwsc-ble module through the UTS host. Each test calls a module method by its
 * number with an object argument, then reads the answers given to named callbacks; the assertions
 * show each answer as the callback name, a colon and JSON. Robolectric shadows provide the
 * Bluetooth side: device() gives an address a name and a GATT interceptor that publishes two
 * services and can complete the link, and lastLink picks the newest GATT object for notifications
 * and checks. Listeners registered in a test are passed back to the module at its end.
 */
package uts;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import uts.sdk.modules.zwscBle.IndexKt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** zwsc-ble on Robolectric's Bluetooth: the adapter, a scan, the managed connection, notify, write and DFU. */
public class BleTest extends UtsHost {
    /**
     * The service and characteristic that device() publishes and that the tests subscribe to and
     * write.
     */
    private static final String SVC = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String CHR = "0000fff1-0000-1000-8000-00805f9b34fb";
    private BluetoothAdapter adapter;

    /**
     * Runs before every test: grants the runtime Bluetooth permissions and turns on the adapter
     * that the module returns.
     */
    @Before
    public void bluetoothOn() {
        grant("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        adapter = IndexKt.getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** A device in reach with service fff0 (fff1: notify, write) and the SMP service; [answers] links come up. */
    private BluetoothDevice device(String address, boolean answers) {
        // The interceptor runs whenever a GATT link to this device is opened, so every new link
        // sees the same two services.
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName("Tool");
        shadowOf(d).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service(UUID.fromString(SVC), UUID.fromString(CHR)));
            shadowOf(gatt).addDiscoverableService(service(McuMgrBleTransport.SMP_SERVICE_UUID, McuMgrBleTransport.SMP_CHARACTERISTIC_UUID));
            // Completes the link 20 ms later on the main looper; without this the link never comes
            // up, which is the case connectRetriesThenFails relies on.
            if (answers) new Handler(Looper.getMainLooper()).postDelayed(gatt::connect, 20);
        });
        return d;
    }

    /**
     * Each service gets one characteristic with notify and write, plus the standard 0x2902 client
     * characteristic configuration descriptor used to switch notifications on.
     */
    private static BluetoothGattService service(UUID service, UUID characteristic) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(c);
        return s;
    }

    /**
     * Returns the newest GATT object, which is the current link after a reconnect; it throws if
     * the device has none.
     */
    private static BluetoothGatt lastLink(BluetoothDevice d) {
        List<BluetoothGatt> links = shadowOf(d).getBluetoothGatts();
        return links.get(links.size() - 1);
    }

    /**
     * Polls call 6 up to 100 times, 50 ms apart (about 5 s), until its answer contains "state":2,
     * and returns the device either way.
     */
    private BluetoothDevice connected(String address) {
        BluetoothDevice d = device(address, true);
        HOST.call("zwsc-ble", 2, obj("deviceId", address, "config", obj("notifyList", list())));
        for (int i = 0; i < 100 && !String.valueOf(HOST.call("zwsc-ble", 6)).contains("\"state\":2"); i++) settle(50);
        return d;
    }

    @Test
    public void opensAdapterAndFollowsItsState() {
        // The returned listener object is handed to call 8 at the end of the test.
        Object listener = HOST.call("zwsc-ble", 7, js("adapter"));
        HOST.call("zwsc-ble", 10, obj("success", js("open")));
        assertEquals("open: {\"code\":0,\"errMsg\":\"openBluetoothAdapter:ok\"}", await("open"));
        // Awaited first with 1 and then with 2, matching the first adapter answer after opening
        // and the second after the broadcast below.
        assertEquals("adapter: {\"available\":true,\"discovering\":false}", await("adapter", 1));
        shadowOf(adapter).setEnabled(false);
        // Sending the state-change broadcast is what produces the second adapter answer.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertEquals("adapter: {\"available\":false,\"discovering\":false}", await("adapter", 2));
        HOST.call("zwsc-ble", 8, listener);
    }

    @Test
    public void scanFindsDevice() {
        // The scan result is queued before scanning starts, with RSSI -60 and no scan record, so
        // the found answer carries the shadow's name "Tool".
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device("C0:00:00:00:00:01", true), null, -60, 0));
        HOST.call("zwsc-ble", 14, js("found"));
        HOST.call("zwsc-ble", 12, obj("success", js("scan")));
        assertEquals("scan: {\"code\":0,\"errMsg\":\"startBluetoothDevicesDiscovery:ok\"}", await("scan"));
        assertEquals("found: {\"deviceId\":\"C0:00:00:00:00:01\",\"name\":\"Tool\",\"RSSI\":-60}", await("found"));
        HOST.call("zwsc-ble", 13, obj());
        HOST.call("zwsc-ble", 15);
        // After the calls that end the scan, the adapter state reads discovering false.
        assertEquals("{\"available\":true,\"discovering\":false}", String.valueOf(HOST.call("zwsc-ble", 9)));
    }

    @Test
    public void managedConnectionSubscribesAndReconnects() {
        BluetoothDevice d = device("C0:00:00:00:00:02", true);
        Object listener = HOST.call("zwsc-ble", 4, js("conn"));
        // reconnectInterval 100 sets the delay before a reconnect after the link drops; notifyList
        // names fff0/fff1 for subscription.
        HOST.call("zwsc-ble", 2, obj("deviceId", "C0:00:00:00:00:02", "name", "Tool", "config", obj("reconnectInterval", 100,
                "requiredServices", list(SVC), "notifyList", list(obj("serviceId", SVC, "characteristicId", CHR)))));
        await("conn: {\"event\":\"ready\"", 1);
        // Exactly one servicesReady answer has been given by the time the link is dropped.
        assertTrue(HOST.getAnswers().toString(), answers("conn: {\"event\":\"servicesReady\"").size() == 1);
        shadowOf(lastLink(d)).notifyDisconnection("C0:00:00:00:00:02");
        assertTrue(await("conn: {\"event\":\"disconnected\"").contains("\"manual\":false"));
        await("conn: {\"event\":\"reconnecting\"");
        await("conn: {\"event\":\"ready\"", 2);
        // Each link opens a new GATT object, so two objects mean exactly one reconnect has
        // happened.
        assertEquals(2, shadowOf(d).getBluetoothGatts().size());
        // connecting again while a reconnect is scheduled: one new connection, the reconnect is dropped
        shadowOf(lastLink(d)).notifyDisconnection("C0:00:00:00:00:02");
        // 80 ms is less than the 100 ms reconnect interval, so the reconnect is still pending when
        // the connect call arrives.
        settle(80);
        HOST.call("zwsc-ble", 2, obj("deviceId", "C0:00:00:00:00:02"));
        await("conn: {\"event\":\"ready\"", 3);
        // Waits well past the 100 ms interval; a reconnect that still fired would leave four GATT
        // objects instead of three.
        settle(500);
        assertEquals(3, shadowOf(d).getBluetoothGatts().size());
        // A disconnect requested through the module is reported with manual true, as the third
        // disconnected answer.
        HOST.call("zwsc-ble", 3, obj("deviceId", "C0:00:00:00:00:02", "success", js("off")));
        assertTrue(await("conn: {\"event\":\"disconnected\"", 3).contains("\"manual\":true"));
        HOST.call("zwsc-ble", 5, listener);
    }

    @Test
    public void connectRetriesThenFails() {
        // answers is false, so links never complete and every attempt runs into the 100 ms
        // timeout.
        device("C0:00:00:00:00:03", false);
        Object listener = HOST.call("zwsc-ble", 4, js("conn"));
        HOST.call("zwsc-ble", 2, obj("deviceId", "C0:00:00:00:00:03", "config", obj("connectTimeout", 100, "connectRetryMax", 2)));
        await("conn: {\"event\":\"connectFailure\"");
        // With connectRetryMax 2 there are two willConnect answers before connectFailure.
        assertEquals(2, answers("conn: {\"event\":\"willConnect\"").size());
        HOST.call("zwsc-ble", 5, listener);
        // Ends with call 1 given a 10 s connect timeout and three retries, far above the 100 ms
        // and two tries used in this test.
        HOST.call("zwsc-ble", 1, obj("connectTimeout", 10000, "connectRetryMax", 3));
    }

    @Test
    public void notifiesDeviceValues() {
        // connected() brings the link up with an empty notifyList, so notifications on fff1 are
        // switched on only by the call below.
        BluetoothDevice d = connected("C0:00:00:00:00:04");
        HOST.call("zwsc-ble", 21, js("value"));
        HOST.call("zwsc-ble", 19, obj("deviceId", "C0:00:00:00:00:04", "serviceId", SVC, "characteristicId", CHR, "state", true,
                "success", js("notify")));
        assertEquals("notify: {\"code\":0,\"errMsg\":\"notifyBLECharacteristicValueChange:ok\"}", await("notify"));
        BluetoothGatt link = lastLink(d);
        BluetoothGattCharacteristic c = link.getService(UUID.fromString(SVC)).getCharacteristic(UUID.fromString(CHR));
        c.setValue(new byte[]{7, (byte) 200});
        // Delivers the change through the link's own GATT callback. The byte 200 is stored as the
        // signed value -56 but reported as 200, so values come out unsigned.
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, c);
        assertEquals("value: {\"deviceId\":\"C0:00:00:00:00:04\",\"serviceId\":\"" + SVC + "\",\"characteristicId\":\"" + CHR
                + "\",\"value\":[7,200]}", await("value"));
        HOST.call("zwsc-ble", 22);
    }

    @Test
    public void writesToDevice() {
        BluetoothDevice d = connected("C0:00:00:00:00:05");
        HOST.call("zwsc-ble", 20, obj("deviceId", "C0:00:00:00:00:05", "serviceId", SVC, "characteristicId", CHR,
                "value", new byte[]{1, 2, (byte) 255}, "writeType", "write", "success", js("write")));
        assertEquals("write: {\"code\":0,\"errMsg\":\"writeBLECharacteristicValue:ok\"}", await("write"));
        // The shadow keeps the last bytes written on the link, and they match the value array, 255
        // included.
        assertArrayEquals(new byte[]{1, 2, (byte) 255}, shadowOf(lastLink(d)).getLatestWrittenBytes());
        // No link exists for the address ending in 99, so the fail callback gets code 10006.
        HOST.call("zwsc-ble", 20, obj("deviceId", "C0:00:00:00:00:99", "serviceId", SVC, "characteristicId", CHR,
                "value", new byte[]{1}, "fail", js("nolink")));
        assertEquals("nolink: {\"code\":10006,\"errMsg\":\"no connection\"}", await("nolink"));
    }

    @Test
    public void upgradesFirmware() throws Exception {
        device("C0:00:00:00:00:06", true);
        // A 300-byte image in the app's files directory; the call below names it by the relative
        // path fw.bin.
        Files.write(new File(activity.getFilesDir(), "fw.bin").toPath(), new byte[300]);
        HOST.call("zwsc-ble", 25, obj("deviceId", "C0:00:00:00:00:06", "filePath", "fw.bin", "estimatedSwapTime", 50,
                "onProgress", js("dfu")));
        // The completed answer reports all 300 bytes sent, 100 percent and an empty errMsg.
        assertEquals("dfu: {\"event\":\"completed\",\"state\":\"SUCCESS\",\"bytesSent\":300,\"imageSize\":300,\"percent\":100,"
                + "\"speed\":0,\"remainingTime\":0,\"errMsg\":\"\"}", await("dfu: {\"event\":\"completed\""));
        // started and uploading are awaited after completed and are still found, among the answers
        // already given.
        assertTrue(await("dfu: {\"event\":\"started\"").contains("\"imageSize\":300"));
        assertTrue(await("dfu: {\"event\":\"uploading\"").contains("\"imageSize\":300"));
        HOST.call("zwsc-ble", 27);
    }
}
