/*
 * Checks zwsc-permission under Robolectric. A request opens a permission prompt while a popup tip
 * shows. The test feeds the system's reply back as an activity result, and the plug-in's success
 * or fail callback lands in the host's answers. After a denial, a second request fails at once
 * without prompting. It also covers the install-permission query and the settings intent it opens.
 */
package uts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** zwsc-permission: request with a tip, the install permission and its settings page. */
public class PermissionTest extends UtsHost {
    private static final String MIC = "android.permission.RECORD_AUDIO";

    private void request() {
        HOST.call("zwsc-permission", 0, obj("permissions", list(MIC), "tipTitle", "麦克风权限", "tipDesc", "用于语音",
                "success", js("success"), "fail", js("fail")));
    }

    /** The system's dialog answers the request. */
    private void answer(int result) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Granting before replying keeps the shadow app's permission state in line with the result
        // being reported.
        if (result == PackageManager.PERMISSION_GRANTED) grant(MIC);
        // Names and results go in matching order, in the extras of the system's permission-request
        // result.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{MIC})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
    }

    @Test
    public void asksWithTipAndReportsGranted() {
        request();
        assertNotNull("tip shown while asking", shadowOf(activity.getApplication()).getLatestPopupWindow());
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("success: [\"" + MIC + "\"]", await("success"));
        assertTrue(!shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void deniedThenNotAskedAgainWithinADay() {
        request();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("fail: true, [\"" + MIC + "\"]", await("fail"));
        assertEquals("麦克风权限已被拒绝，请前往系统设置手动开启。", ShadowToast.getTextOfLatestToast());
        // Clears the first round's answers, so await can only find the second fail.
        HOST.getAnswers().clear();
        request();
        // Null means no activity was started for a result, so there was no prompt; the fail
        // callback then gets an empty list.
        assertNull("no second system prompt", shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("fail: true, []", await("fail"));
    }

    @Test
    public void installPermission() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, HOST.call("zwsc-permission", 1));
        HOST.call("zwsc-permission", 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
    }
}
