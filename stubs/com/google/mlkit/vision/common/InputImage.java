// Stand-in for ML Kit InputImage: keeps the grey levels (Y plane) of a camera frame for the barcode stand-in.
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {
    private final int width;
    private final int height;
    private final byte[] luminance;

    private InputImage(int width, int height, byte[] luminance) {
        this.width = width;
        this.height = height;
        this.luminance = luminance;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        Image.Plane y = image.getPlanes()[0];
        ByteBuffer buf = y.getBuffer().duplicate();
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] out = new byte[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                out[row * w + col] = buf.get(row * y.getRowStride() + col * y.getPixelStride());
            }
        }
        return new InputImage(w, h, out);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The grey levels, row by row (stand-in accessor for the decoder). */
    public byte[] getLuminance() {
        return luminance;
    }
}
