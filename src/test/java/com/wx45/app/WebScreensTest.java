/*
 * Drives the X5 shell's map picker, PDF viewer and install-permission step end to end. Each test
 * starts the shell and triggers the screen through the page bridge or a utility. It then builds
 * the started activity from the captured intent and, where there is one, hands its result back to
 * the shell. Posted work such as location fixes, map moves and JavaScript evaluation runs only
 * when the tests idle the main looper themselves.
 */
package com.wx45.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.wx45.app.bean.SelectLocationInfo;
import com.wx45.app.listener.HtmlCallJavaBaseInterface;
import com.wx45.app.ui.activity.AndroidOPermissionActivity;
import com.wx45.app.ui.activity.MapActivity;
import com.wx45.app.ui.activity.PDFActivity;
import com.wx45.app.ui.activity.WebViewActivity;
import com.wx45.app.utils.InstallUtil;
import com.wx45.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The X5 shell's map picker, PDF viewer and install-permission screen, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Runs every task already queued on the paused main looper. Without it, posted callbacks such
     * as map moves and result delivery never run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebViewActivity shell() {
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    /**
     * Fetches the object the shell registered under the JavaScript name "android", so tests can
     * call bridge methods as the page does.
     */
    static HtmlCallJavaBaseInterface bridge(WebViewActivity a) {
        return (HtmlCallJavaBaseInterface) X5ShellTest.page(a.webView).getJavascriptInterface("android");
    }

    @Test
    public void mapPicksPlaceForPage() {
        WebViewActivity web = shell();
        bridge(web).selectLocation();
        // selectLocation starts the map for a result. Passing this same intent to receiveResult
        // later lets the shell match the answer to its request.
        Intent start = shadowOf(web).getNextStartedActivityForResult().intent;
        MapActivity map = Robolectric.buildActivity(MapActivity.class, start).setup().get();
        idle();   // the location fix (Beijing by default), then the map's move to it
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(31.23, 121.474)).zoom(18f).build()));   // the user drags the map
        idle();
        map.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent result = shadowOf(map).getResultIntent();
        // Leaving through the home item is what packs the picked place into the result under
        // locationInfo. Its latitude must equal the target the map was moved to, not the fix.
        assertEquals(31.23, ((SelectLocationInfo) result.getSerializableExtra("locationInfo")).getLat(), 1e-9);
        shadowOf(web).receiveResult(start, Activity.RESULT_OK, result);
        idle();
        // The regex fixes only the callback name and that lat and lon appear in the quoted JSON,
        // so field order and extra fields do not matter.
        assertTrue(X5ShellTest.page(web.webView).getLastEvaluatedJavascript().matches(
                "javascript:locationResult\\('\\{.*\"lat\":31.23,.*\"lon\":121.474.*'\\)"));

        map.findViewById(R.id.reset).performClick();   // back to the GPS fix
        idle();
        map.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // After reset the result carries the fix's latitude again, so reset must undo the drag
        // before the next result is built.
        assertEquals(39.915, ((SelectLocationInfo) shadowOf(map).getResultIntent().getSerializableExtra("locationInfo")).getLat(), 1e-9);
    }

    @Test
    public void pdfShowsPagesOrFails() throws Exception {
        // The server is started before the shell asks for the PDF at BASE_URL.
        ShopServer.start();
        WebViewActivity web = shell();
        bridge(web).openPdf(com.wx45.app.constant.Url.BASE_URL + "download/manual.pdf?id=1");
        Intent start = shadowOf(web).getNextStartedActivity();
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, start).setup().get();
        idle();
        Dialog loading = ShadowAlertDialog.getLatestDialog();
        // Polls up to 600 rounds of 50 ms, about 30 s, idling each round so work posted by the
        // download can hide the loading dialog.
        for (int i = 0; i < 600 && loading.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(loading.isShowing());
        assertFalse(pdf.isFinishing());
        assertNotEquals("PDF文件加载失败", ShadowToast.getTextOfLatestToast());

        // A second viewer, built directly with a pdfUrl extra for a file that is not served. It
        // must finish itself, and its failure toast is checked.
        PDFActivity missing = Robolectric.buildActivity(PDFActivity.class,
                new Intent().putExtra("pdfUrl", com.wx45.app.constant.Url.BASE_URL + "download/none.pdf?id=2")).setup().get();
        for (int i = 0; i < 600 && !missing.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("PDF文件加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installAsksForUnknownAppsPermission() throws Exception {
        // Aligns the storage roots so the apk path under Download lies where FileUtils and
        // FileProvider look.
        WebShellTest.sameStorage();
        WebViewActivity web = shell();
        // With unknown-app installs not allowed, install() must open the permission screen instead
        // of the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        new InstallUtil(web, android.os.Environment.getExternalStorageDirectory() + "/Download/a.apk").install();
        // AndroidOPermissionActivity itself cannot run here: its permission list and button labels are blanked (README)
        assertEquals(AndroidOPermissionActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
