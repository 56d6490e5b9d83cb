/*
 * Runs the host example's whole page and compares the answers it leaves, in order. A second test
 * checks zwsc-common's call 0: started on an activity, the host moves the task back. Restarted on
 * the application only, the same call kills the process.
 */
package uts;

import android.os.Process;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import uts.sdk.modules.zwscBle.IndexKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host example's page, and zwsc-common's exit. */
public class ExampleTest extends UtsHost {
    @Test
    public void pageCallsEachModule() {
        grant("android.permission.CAMERA", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        // With Bluetooth off, the ble calls answer with available false and error 10001.
        shadowOf(IndexKt.getAdapter()).setEnabled(false);
        List<String> answers = HOST.run(activity);
        // The camera's ready event is the last expected entry, so waiting for it means the page
        // has finished.
        await("camera.customEvent");
        // Whatever number zwsc-camera#2 returns is masked as N, so only the order and the other
        // answers are compared.
        assertEquals("[zwsc-permission#1 -> false, permission.success: [\"android.permission.CAMERA\"], zwsc-permission#0 -> null, "
                + "wxkf.complete: {\"code\":10005,\"errMsg\":\"未安装微信\"}, zwsc-wxkf#0 -> null, "
                + "zwsc-ble#9 -> {\"available\":false,\"discovering\":false}, "
                + "ble.openBluetoothAdapter: {\"code\":10001,\"errMsg\":\"蓝牙不可用或未开启\"}, zwsc-ble#10 -> null, "
                + "zwsc-camera#2 -> N, zwsc-camera#4 -> null, zwsc-common#0 -> null, "
                + "camera.customEvent: {\"event\":\"ready\",\"tempFilePath\":\"\",\"result\":\"\",\"errMsg\":\"\"}]",
                answers.toString().replaceFirst("(zwsc-camera#2 -> )\\d+", "$1N"));
    }

    @Test
    public void exitSendsTaskBackOrEndsApp() {
        HOST.call("zwsc-common", 0);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        HOST.start(RuntimeEnvironment.getApplication());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        HOST.call("zwsc-common", 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
