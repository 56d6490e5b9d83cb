/*
 * Calls each uni-app module through UniModulesExample.call as a page would, passing module,
 * method, options and callback. It then checks the answers: the log line, file moves kept within
 * an app's doc folder, the camera preview and picture, and a firmware upload to a Bluetooth board.
 * Every answer, one-off or kept alive, goes into one list that await() scans, so answers are read
 * in arrival order and the list is cleared between phases. A fresh activity and host are built
 * before each test.
 */
package com.wx45.app.nativeModel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.camera.core.FrameSource;
import androidx.core.app.ComponentActivity;

import com.alibaba.fastjson.JSONObject;
import com.wx45.server.ShopServer;

import example.UniModulesExample;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.runtime.mcumgr.ble.McuMgrBleTransport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each uni-app module method called through the host example, as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class UniModulesExampleTest {

    private Activity page;
    private UniModulesExample host;
    private final List<Object> answers = new ArrayList<Object>();
    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        host = new UniModulesExample(page);
    }

    /**
     * Pairs alternating arguments into keys and values, so options("a", 1, "b", 2) gives {a:1,
     * b:2}. An odd count fails on pairs[i + 1].
     */
    private JSONObject options(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        return o;
    }

    /** Runs the main looper (and its clock) until the page has an answer with key = value (or 20 s pass). */
    private JSONObject await(String key, String value) throws InterruptedException {
        // 400 rounds of 50 ms real sleep give the 20 s. Each round also moves the looper clock 500
        // ms, so timers inside modules, such as the scan timeout, expire meanwhile.
        for (int i = 0; i < 400; i++) {
            for (Object a : answers) {
                // Answers that are not JSON objects, such as the log module's plain string, are
                // skipped.
                if (a instanceof JSONObject && value.equals(((JSONObject) a).getString(key))) return (JSONObject) a;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        throw new AssertionError("no " + key + "=" + value + " in " + answers);
    }

    @Test
    public void logWritesTheLineAndAnswers() throws Exception {
        host.call("LogModel", "e", options("tag", "page", "log", "scan failed"), callback);
        // Method e answers with the tag and message joined by ": ", and logs at ERROR level under
        // the tag.
        assertEquals("page: scan failed", answers.get(0));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("page").get(0);
        assertEquals(android.util.Log.ERROR, item.type);
        assertEquals("scan failed", item.msg);
    }

    private File docFile(String appid, String name) throws IOException {
        // The file goes under the parent of the external files dir, in apps/<appid>/doc, where
        // _doc/ paths resolve for that appid.
        File f = new File(page.getExternalFilesDir(null).getParent(), "apps/" + appid + "/doc/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "picture bytes".getBytes());
        return f;
    }

    @Test
    public void moveFileMovesOutOfTheDocFolder() throws Exception {
        File source = docFile("__UNI__A1", "pic/a.jpg");
        File dest = new File(page.getExternalFilesDir(null), "out/a.jpg");
        // _doc/ resolves against the appid's doc folder. The module answers success with the
        // absolute destination path and removes the source.
        host.call("FileUtilsModel", "moveFile", options("sourcePath", "_doc/pic/a.jpg",
                "destPath", dest.getPath(), "appid", "__UNI__A1"), callback);
        assertEquals(dest.getAbsolutePath(), await("code", "success").getString("path"));
        assertEquals("picture bytes", new String(Files.readAllBytes(dest.toPath())));
        assertFalse(source.exists());
    }

    @Test
    public void moveFileRefusesAPathOutOfTheDocFolder() throws Exception {
        File other = docFile("__UNI__B2", "secret.txt");
        try {
            // The .. segments climb from __UNI__A1's doc folder into __UNI__B2's. The module both
            // answers fail and throws, and the other app's file stays.
            host.call("FileUtilsModel", "moveFile", options("sourcePath", "_doc/../../__UNI__B2/doc/secret.txt",
                    "destPath", new File(page.getCacheDir(), "s.txt").getPath(), "appid", "__UNI__A1"), callback);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Invalid source path"));
        }
        assertTrue(other.exists());
        assertEquals("fail", ((JSONObject) answers.get(0)).getString("code"));
        // the destination stays in the app's data folder, the one that holds apps/
        try {
            // The source is now valid, but the cache dir is outside that data folder, so the
            // destination is refused.
            host.call("FileUtilsModel", "moveFile", options("sourcePath", "_doc/secret.txt",
                    "destPath", new File(page.getCacheDir(), "s.txt").getPath(), "appid", "__UNI__B2"), callback);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Invalid dest path"));
        }
        assertTrue(other.exists());
    }

    @Test
    public void cameraTakesAPictureAndGivesItAsBase64() throws Exception {
        // A 2000 by 1000 frame whose value rises by one every 8 columns; column 1999 gives 1999 /
        // 8 = 249 in every row.
        byte[] lens = new byte[2000 * 1000];
        for (int i = 0; i < lens.length; i++) lens[i] = (byte) (i % 2000 / 8);
        FrameSource.set(2000, 1000, lens);
        host.call("CameraModel", "startCamera", options("width", 50, "height", 40, "x", 10, "y", 20), callback);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The preview dialog's window must be half the screen width.
        assertEquals(page.getResources().getDisplayMetrics().widthPixels / 2, dialog.getWindow().getAttributes().width);

        host.call("CameraModel", "takePicture", options(), callback);
        String path = await("code", "success").getString("path");
        Bitmap picture = BitmapFactory.decodeFile(path);
        // The 2000 by 1000 frame comes back as 1024 by 512, keeping the 2:1 ratio.
        assertEquals(1024, picture.getWidth());
        assertEquals(512, picture.getHeight());

        host.call("CameraModel", "pictureToBase64", options("path", path), callback);
        // pictureToBase64 answers before returning, so its answer is the last one: result 1, with
        // a JPEG that decodes back to width 1024.
        JSONObject base64 = (JSONObject) answers.get(answers.size() - 1);
        assertEquals(1, base64.getIntValue("result"));
        byte[] jpeg = Base64.decode(base64.getString("data"), Base64.DEFAULT);
        assertEquals(1024, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // Clearing the list keeps await from matching the earlier success.
        answers.clear();
        host.call("CameraModel", "stopCamera", options(), callback);
        await("code", "success");
        assertFalse(dialog.isShowing());
        // FrameSource is static, so the frame is cleared to keep it out of later tests.
        FrameSource.clear();
    }

    @Test
    public void updateToolUploadsTheFirmwareToTheBoard() throws Exception {
        ShopServer.start(); // serves the firmware image: 300 bytes
        int firmwareSize = 300;
        // the board: answers each GATT connection with the SMP service and accepts every write
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        final String mac = "C0:FF:EE:00:00:01";
        BluetoothDevice board = adapter.getRemoteDevice(mac);
        final BluetoothGattService smp = new BluetoothGattService(McuMgrBleTransport.SMP_SERVICE_UUID, 0);
        smp.addCharacteristic(new BluetoothGattCharacteristic(McuMgrBleTransport.SMP_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Every GATT connection to the board gets the SMP service with a writable characteristic.
        // The connect notice is posted to the main looper, so it comes after connectGatt returns.
        shadowOf(board).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(smp);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(mac));
        });

        host.call("UpdateToolingPlateModel", "updateTool", options("deviceId", mac,
                "url", "http://www.app-server.example/firmware/tooling-plate.bin"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The module scans for the device first. Each registered scan callback is given the board
        // as a match at -50 dBm.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(board, null, -50, 0));
        }
        await("msg", "onUpgradeCompleted");
        assertEquals(4, ((JSONObject) answers.get(0)).getIntValue("result"));
        JSONObject lastProgress = null;
        // Keeps the last upload progress answer, which must show the full 300 bytes in both i and
        // i1.
        for (Object a : answers) {
            if ("onUploadProgressChanged".equals(((JSONObject) a).getString("msg"))) lastProgress = (JSONObject) a;
        }
        assertEquals(firmwareSize, lastProgress.getIntValue("i"));
        assertEquals(firmwareSize, lastProgress.getIntValue("i1"));
        // The scan must have stopped once the board was found.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());

        // a second board, out of reach: it is looked for (not the board found before) until the timeout ends the scan
        answers.clear();
        // The board's GATT count before the second call must not rise, so the module may not reuse
        // the earlier board for another id.
        int links = shadowOf(board).getBluetoothGatts().size();
        host.call("UpdateToolingPlateModel", "updateTool", options("deviceId", "C0:FF:EE:00:00:02",
                "url", "http://www.app-server.example/firmware/tooling-plate.bin"), callback);
        // The timeout fires because await moves the looper clock 500 ms per round.
        await("msg", "timeOut");
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertEquals(links, shadowOf(board).getBluetoothGatts().size());
    }
}
