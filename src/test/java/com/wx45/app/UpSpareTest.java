/*
 * Tests publishing a spare from the upload screen. Photos come from a simulated camera that writes
 * a JPEG where the screen asked and returns RESULT_OK. The form is then filled and submitted, and
 * the result is checked on the server through HttpMethod. logIn writes the login state straight
 * into local storage. Other tests use Steps.answering to record requests to an upload server that
 * answers without a picture address, and cover the checks the screen makes before sending
 * anything.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.spare.SpareSearchRqInfo;
import com.obtevo.app.info.user.UserInfo;
import com.obtevo.app.utils.UserUtils;
import com.wx45.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.wx45.app.SpareTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpSpareTest {

    @org.junit.After
    public void close() throws Exception {
        // Runs after every test so pending HTTP answers land and any home screen is destroyed.
        Steps.closeHome();
    }

    @Before
    public void server() {
        // Each test starts with the proxy on the shop server.
        ShopServer.start();
    }

    /**
     * Saves a user and the id "3" locally. The published spare is later looked up on the server
     * under that id, and the phone field is expected to be filled from the saved username.
     */
    private static void logIn() {
        Context app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUsername("13700000000");
        user.setPassword("111111");
        UserUtils.saveUserInfo(app, user);
        UserUtils.saveUserId(app, "3");
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /** Taps the camera button and answers as the camera app does: the photo written where asked, RESULT_OK. */
    private static void takePhoto(UpSpareActivity a) throws Exception {
        a.findViewById(R.id.btn_take_photo).performClick();
        // The click must start an activity for result, whose intent carries the output Uri the
        // screen chose.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes into the public pictures folder under the Uri's last path segment, where
        // the screen is expected to read it back.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        // A blank 640 by 480 image is enough for a valid JPEG.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Null data matches a camera that wrote to EXTRA_OUTPUT, so the screen must use its own
        // file.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void publishesASpareWithCameraPhotos() throws Exception {
        logIn();
        // The public folders lie in external storage, as on a device (the camera's file goes through the FileProvider).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        WebShellTest.clearFileProviderRoots();
        UpSpareActivity a = Robolectric.buildActivity(UpSpareActivity.class).setup().get();
        assertEquals("13700000000", ((TextView) a.findViewById(R.id.editext_issue_spare_telnum)).getText().toString());
        for (int i = 0; i < 3; i++) takePhoto(a);
        a.findViewById(R.id.btn_take_photo).performClick();
        assertEquals("最多只能上传三张照片！", ShadowToast.getTextOfLatestToast());
        // Long-press a photo (held, then let go), confirm in the dialog: it is dropped.
        shadowOf(a).clearNextStartedActivities();
        // The press at (1, 1) lands inside the first thumbnail and is held past the long-press
        // timeout, so the delete dialog appears.
        Steps.hold(a.findViewById(R.id.img_up_spare_1), 1, 1);
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_img_layout).performClick();
        // Dropping one photo turns the count label to two of three.
        assertEquals("已传图片(2/3)", ((TextView) a.findViewById(R.id.text_up_spare_img_num)).getText().toString());
        // A tap shows the photo full screen from its file.
        a.findViewById(R.id.img_up_spare_1).performClick();
        ImageDetails full = Robolectric.buildActivity(ImageDetails.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(((ImageView) full.findViewById(R.id.img_details)).getDrawable() instanceof BitmapDrawable);

        // The nanoTime suffix makes the title unique, so the lookup by key below finds this spare
        // at index 0.
        String title = "压缩机" + System.nanoTime();
        type(a, R.id.editext_issue_spare_name, title);
        type(a, R.id.editext_issue_spare_de, "压缩机");
        type(a, R.id.editext_issue_spare_price, "99");
        type(a, R.id.editext_issue_spare_address, "广东省深圳市南山区");
        // Choice 3 reaches the server as goods_st "3", as asserted below.
        a.findViewById(R.id.up_spare_choice_3).performClick();
        a.findViewById(R.id.btn_issue_up_spare).performClick();
        // Publishing goes over HTTP, so finishing is polled; then the completion screen must be
        // the next started activity.
        assertTrue(await(a::isFinishing, true));
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(UpSpareCompleteActivity.class.getName(), done.getComponent().getClassName());

        SpareSearchRqInfo mine = new SpareSearchRqInfo();
        mine.setPage(1);
        mine.setUserId("3");
        mine.setKey(title);
        SpareBaseInfo spare = HttpMethod.getUserSpareList(mine).getData().get(0);
        // Status and address are joined into one string so one assertion covers both.
        assertEquals("3 广东省深圳市南山区", spare.getGoods_st() + " " + spare.getUser_address());
        assertEquals(99, Double.parseDouble(spare.getGoods_price()), 0);
        // Two photos were left after the deletion, so two picture fields hold upload addresses and
        // the third is empty.
        for (String picture : new String[] {spare.getGood_pic1(), spare.getGood_pic2()}) {
            assertTrue(picture, picture.startsWith("http://www.shop.example/images/upload/"));
        }
        assertEquals("", spare.getGood_pic3());

        // After publishing: on to the market.
        UpSpareCompleteActivity complete = Robolectric.buildActivity(UpSpareCompleteActivity.class, done).setup().get();
        // Its button must open the market and finish the completion screen.
        complete.findViewById(R.id.btn_up_spare_success_to_search_spare).performClick();
        assertEquals(SpareActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertTrue(complete.isFinishing());
    }

    @Test
    public void anUploadAnswerWithoutThePictureAddressIsAFailure() throws Exception {
        logIn();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        WebShellTest.clearFileProviderRoots();
        UpSpareActivity a = Robolectric.buildActivity(UpSpareActivity.class).setup().get();
        takePhoto(a);
        type(a, R.id.editext_issue_spare_name, "压缩机");
        type(a, R.id.editext_issue_spare_de, "压缩机");
        type(a, R.id.editext_issue_spare_price, "99");
        type(a, R.id.editext_issue_spare_address, "北京市");
        // Copy-on-write because the server's handler adds entries from its own thread while the
        // test reads the list.
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Two bad answers in turn, an HTML error page and JSON with no picture address, must each
        // end in the upload-failed toast.
        for (String answer : new String[] {"<html>502 Bad Gateway</html>", "{\"code\":1}"}) {
            // Resetting toasts each round keeps the previous round's toast from satisfying the
            // wait.
            ShadowToast.reset();
            com.sun.net.httpserver.HttpServer server = Steps.answering(answer, heard);
            try {
                a.findViewById(R.id.btn_issue_up_spare).performClick();
                assertEquals("上传失败！", await(ShadowToast::getTextOfLatestToast, "上传失败！"));
            } finally {
                server.stop(0);
                ShopServer.start();
            }
        }
        // Only the photo went out each time, never the spare.
        assertEquals(2, heard.size());
        // A failed publish must leave the screen open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void publishingChecksLoginFieldsAndPhotos() throws Exception {
        // With no login saved, the first click gives the not-logged-in toast and starts the login
        // screen.
        UpSpareActivity a = Robolectric.buildActivity(UpSpareActivity.class).setup().get();
        a.findViewById(R.id.btn_issue_up_spare).performClick();
        assertEquals("尚未登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        logIn();
        type(a, R.id.editext_issue_spare_name, "遥控器");
        type(a, R.id.editext_issue_spare_de, "遥控器");
        type(a, R.id.editext_issue_spare_address, "北京市");
        a.findViewById(R.id.btn_issue_up_spare).performClick();
        // The price is still empty, so the form reports missing information; the same activity is
        // reused as it stands.
        assertEquals("请补全信息！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.editext_issue_spare_price, "10");
        type(a, R.id.editext_issue_spare_telnum, "13700000000");
        // With every field set, the empty photo list is the check left, and it has its own toast.
        a.findViewById(R.id.btn_issue_up_spare).performClick();
        assertEquals("请上传至少一张备件照片！", ShadowToast.getTextOfLatestToast());
    }
}
