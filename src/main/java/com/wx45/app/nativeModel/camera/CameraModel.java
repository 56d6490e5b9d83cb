/*
 * Exposes the camera dialog to uni-app JS: start shows a single CameraDialog, takePicture and
 * stopCamera work on that current instance, and pictureToBase64 encodes a saved image file.
 * Results go back as JSON objects whose code or result field reports the outcome.
 */
package com.wx45.app.nativeModel.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.wx45.app.utils.Base64Util;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class CameraModel extends UniModule {

    /**
     * Holds at most one dialog; startCamera replaces it and stopCamera clears it.
     */
    CameraDialog cameraDialog;

    @UniJSMethod(uiThread = true)
    public void startCamera(JSONObject options, UniJSCallback callback) {
        try {
            // An existing dialog is dismissed first so that its camera is shut down before a new
            // one binds.
            if (cameraDialog != null) {
                cameraDialog.dismiss();
                cameraDialog = null;
            }
            // A back press in the dialog reaches JS as code "back"; the dialog itself stays open.
            cameraDialog = new CameraDialog(mUniSDKInstance.getContext(), options, () -> {
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("code", "back");
                    callback.invoke(result);
                }
            });
            cameraDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @UniJSMethod(uiThread = true)
    public void stopCamera(JSONObject options, UniJSCallback callback) {
        JSONObject result = new JSONObject();
        // "fail" here only means no dialog was open.
        result.put("code", cameraDialog != null ? "success" : "fail");
        if (cameraDialog != null) {
            cameraDialog.dismiss();
            cameraDialog = null;
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod(uiThread = true)
    public void takePicture(JSONObject options, UniJSCallback callback) {
        try {
            // Without an open dialog this throws, and the catch sends code "fail"; on success the
            // dialog invokes the callback later itself.
            cameraDialog.takePicture(callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                callback.invoke(result);
            }
        }
    }

    /**
     * Runs off the UI thread, since decoding and encoding a full image can be slow.
     */
    @UniJSMethod(uiThread = false)
    public void pictureToBase64(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            try {
                String path = options.getString("path");
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                String base64 = Base64Util.bitmapToBase64(bitmap);
                result.put("result", 1);
                result.put("data", base64);
                callback.invoke(result);
            } catch (Exception e) {
                result.put("result", 0);
                callback.invoke(result);
            }
        }
    }
}
