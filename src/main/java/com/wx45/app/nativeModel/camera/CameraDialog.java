/*
 * Shows a floating, untitled dialog that holds a live back-camera preview and takes photos on
 * request. The options JSON gives width, height, x and y as percentages of the screen size.
 * onCreate sizes the preview and binds CameraX before show() sizes and places the window.
 * takePicture saves a JPEG, shrinks and rotates it in place, and then sends its path to the JS
 * callback. The camera provider set in startCamera is shut down in dismiss, and the back key is
 * passed to the listener instead of closing the dialog.
 */
package com.wx45.app.nativeModel.camera;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSONObject;
import com.wx45.app.nativeModel.R;
import com.wx45.app.nativeModel.utils.BitmapUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class CameraDialog extends Dialog {

    /**
     * Used both as a resource source and, in startCamera, cast to LifecycleOwner, so it must be a
     * lifecycle-aware activity.
     */
    private Context context;
    /**
     * Expects integer keys width, height, x and y, each a percentage from 0 to 100 of the screen's
     * pixel size.
     */
    private JSONObject options;
    private PreviewView previewView;
    private ImageCapture imageCapture;
    /**
     * Stays null if getting the provider fails; startCamera then skips binding and dismiss skips
     * shutdown.
     */
    private ProcessCameraProvider cameraProvider = null;
    /**
     * May be null; onBackPressed checks it before use.
     */
    private OnButtonClickListener clickListener;

    public CameraDialog(Context context, JSONObject options, OnButtonClickListener clickListener) {
        super(context);
        this.context = context;
        this.options = options;
        this.clickListener = clickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置dialog弹出之后点击外面或返回键，dialog不消失
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView below, or the window throws.
        this.setCanceledOnTouchOutside(false);
        //dialog以外区域的点击事件交给后面的页面处理
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        //接收dialog外部的点击事件
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //dialog弹出之后背景透明
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // The layout must contain a PreviewView with id previewView, which initView looks up at
        // once.
        this.setContentView(R.layout.layout_camera_always_show);
        initView();
    }

    /**
     * Sizes the preview from the percentage options before startCamera reads those layout params
     * as its target resolution, so the order here matters.
     */
    private void initView() {
        Integer width = options.getInteger("width");
        Integer height = options.getInteger("height");

       previewView = findViewById(R.id.previewView);
        // 获取屏幕大小
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;

        // 设置PreviewView的大小
        ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
        // Percentage to pixels, e.g. a 1080 px wide screen with width 50 gives 1080 / 100 * 50 =
        // 540 px.
        layoutParams.width = (int) (widthPixels / 100f * width);  // 按传入的百分比设置宽度
        layoutParams.height = (int) (heightPixels / 100f * height);  // 按传入的百分比设置高度
        previewView.requestLayout();
        startCamera();
    }


    /**
     * Blocks on the provider future, builds a preview and a capture use case, and binds both to
     * the back lens on the activity's lifecycle.
     */
    public void startCamera() {

        try {
            // get() waits until the provider future is done; if it fails, the exception is only
            // printed and cameraProvider stays null.
            cameraProvider = ProcessCameraProvider.getInstance(context).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        // 创建预览用例
        Preview preview = new Preview.Builder()
                .setTargetResolution(new Size(previewView.getLayoutParams().width, previewView.getLayoutParams().height))
                .build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // 创建拍照用例
        imageCapture = new ImageCapture.Builder().build();

        // 选择后置摄像头
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();
        // The use cases are built even when there is no provider, but nothing is bound in that
        // case.
        if (cameraProvider == null) {
            return;
        }
        // Clears any earlier binding so that binding the same use cases again does not conflict.
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle((LifecycleOwner) context, cameraSelector, preview, imageCapture);
    }


    /**
     * Relies on startCamera having set imageCapture; if it has not, the call throws before any
     * capture starts.
     */
    public void takePicture(UniJSCallback callback) {
        // 创建输出文件
        File imagePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // 创建时间戳来生成唯一的文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File outputFile = new File(imagePath, timeStamp + ".jpg");

        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(outputFile).build();

        // The callback runs on the main thread and replaces the saved file with a smaller, upright
        // copy.
        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(context), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                //压缩保存图片
                Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
                // Passes 1024 x 1024 as the size limits to BitmapUtils.compressBitmap before
                // rotating.
                Bitmap picture = BitmapUtils.compressBitmap(bitmap, 1024.0, 1024.0);
                try {
                    Matrix m = new Matrix();
                    // The EXIF orientation is read from the file before it is overwritten;
                    // Bitmap.compress writes no EXIF, so the tag is gone after the rewrite.
                    int degree = readPictureDegree(outputFile.getAbsolutePath());
                    m.postRotate(degree);
                    // With filter true the rotated copy is smoothed, e.g. a degree of 90 turns a
                    // 1024 x 768 bitmap into 768 x 1024.
                    picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), m, true);
                    FileOutputStream out = new FileOutputStream(outputFile);
                    // The stream is only flushed and closed when compress reports success.
                    if (picture.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        out.flush();
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //给前端返回结果
                JSONObject result = new JSONObject();
                // Success is sent once the capture is saved, whether or not the resize and rotate
                // step above threw.
                result.put("code", "success");
                result.put("path", outputFile.getAbsolutePath());
                callback.invoke(result);
            }

            @Override
            public void onError(@NonNull ImageCaptureException e) {
                e.printStackTrace();
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                // The path is returned even on failure, although no file may have been written
                // there.
                result.put("path", outputFile.getAbsolutePath());
                callback.invoke(result);
            }
        });
    }


    /**
     * Sizes and places the window after super.show(), because the window attributes are applied to
     * the window that show() displays.
     */
    @Override
    public void show() {
        super.show();
        Integer width = options.getInteger("width");
        Integer height = options.getInteger("height");
        Integer x = options.getInteger("x");
        Integer y = options.getInteger("y");

        //获取屏幕宽高
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;


        // A dim amount of zero keeps the page behind the dialog fully visible.
        getWindow().setDimAmount(0f);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();

        windowParams.width = (int) ((screenWidth / 100.00) * width);
        windowParams.height = (int) (screenHeight / 100.00 * height);

        // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner, e.g. x 10
        // on a 1080 px screen gives 108 px.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = (int) (screenWidth / 100f * x);
        windowParams.y = (int) (screenHeight / 100f * y);

        // Removing the decor padding lets the content fill exactly the computed window size.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(windowParams);
    }


    /**
     * super is not called, so the back key never closes the dialog; closing is left to the
     * listener's owner.
     */
    @Override
    public void onBackPressed() {
        if (clickListener != null) {
            clickListener.onBack();
        }
    }

    public interface OnButtonClickListener {
        void onBack();
    }


    /**
     * Maps EXIF orientation to a clockwise rotation of 0, 90, 180 or 270; any other value, flipped
     * ones included, and any read error give 0.
     */
    private static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Shutting down the provider releases the camera before the dialog window is removed.
     */
    @Override
    public void dismiss() {
        if (cameraProvider != null) {
            cameraProvider.shutdown();
        }
        super.dismiss();
    }
}
