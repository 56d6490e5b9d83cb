package uts;

import androidx.camera.core.FrameSource;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;

import java.io.File;

import io.dcloud.uniappxv.runtime.UniNativeViewElement;
import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** zwsc-camera: the <native-view> camera starts, scans a QR code in front of the lens and takes a photo. */
public class CameraTest extends UtsHost {
    @After
    public void lensCovered() {
        // Resets the lens to the plain grey frame, so a QR picture from this test is not seen by a
        // later test.
        FrameSource.clear();
    }

    @Test
    public void startsScansAndTakesPhoto() throws Exception {
        grant("android.permission.CAMERA");
        UniNativeViewElement element = new UniNativeViewElement(activity);
        element.addEventListener("customEvent", e -> {
            HOST.getAnswers().add("camera: " + e.getDetail());
            return Unit.INSTANCE;
        });
        Object camera = HOST.call("zwsc-camera", 2, element);
        assertEquals("camera: {\"event\":\"ready\",\"tempFilePath\":\"\",\"result\":\"\",\"errMsg\":\"\"}", await("camera: "));

        BitMatrix qr = new QRCodeWriter().encode("ZWSC-0042", BarcodeFormat.QR_CODE, 160, 160);
        byte[] grey = new byte[160 * 160];
        // Dark QR modules become 0 and light ones 255, stored row by row; for example, x=3, y=2
        // goes to index 2*160+3=323.
        for (int y = 0; y < 160; y++) for (int x = 0; x < 160; x++) grey[y * 160 + x] = (byte) (qr.get(x, y) ? 0 : 255);
        FrameSource.set(160, 160, grey);
        HOST.callOn("zwsc-camera", 4, camera);
        assertEquals("camera: {\"event\":\"scan\",\"tempFilePath\":\"ZWSC-0042\",\"result\":\"ZWSC-0042\",\"errMsg\":\"\"}",
                await("camera: {\"event\":\"scan\""));

        HOST.callOn("zwsc-camera", 7, camera);
        String shot = await("camera: {\"event\":\"capture\"");
        String path = shot.substring(shot.indexOf("file://") + 7, shot.indexOf(".jpg") + 4);
        assertTrue(new File(path).length() > 0);
        HOST.callOn("zwsc-camera", 10, camera);
    }
}
