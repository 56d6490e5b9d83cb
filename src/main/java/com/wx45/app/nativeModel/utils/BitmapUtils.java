/*
 * Scales a bitmap down, keeping its aspect ratio, until it fits the given bounds.
 */
package com.wx45.app.nativeModel.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * 等比缩小图片，使宽高不超过maxWidth、maxHeight
     */
    public static Bitmap compressBitmap(Bitmap bitmap, double maxWidth, double maxHeight) {
        // Example: 2000x1000 into 1000x1000 gives scale 0.5 and a 1000x500 copy; a scale of 1 or
        // more returns the original bitmap.
        double scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }
}
