/*
 * The string helpers Base64-encode and decode text as UTF-8 using Apache Commons Codec.
 * bitmapToBase64 compresses a Bitmap to JPEG and returns the Base64 of those bytes using Android's
 * Base64.
 */
package com.wx45.app.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class Base64Util {
    /**
     * base64解码
     */
    public static String decode(final String str) {
        // Decoded bytes that are not valid UTF-8 turn into replacement characters rather than
        // raising an error.
        return new String(Base64.decodeBase64(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /**
     * base64编码
     */
    public static String encode(final String str) {
        return new String(Base64.encodeBase64(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /**
     * Returns null for a null bitmap. Quality 100 keeps the most JPEG detail, and the DEFAULT flag
     * inserts line breaks into the output, so callers that need a single line must strip them.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = android.util.Base64.encodeToString(bitmapBytes, android.util.Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
