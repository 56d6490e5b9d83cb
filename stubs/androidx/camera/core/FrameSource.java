// Stand-in for the camera device behind the CameraX stand-in (not a CameraX class): the grey-level frame the lens
// sees, set by the host (a test puts a barcode picture here). ImageAnalysis hands it to analyzers, ImageCapture saves
// it as a PNG. Safe to use from any thread.
package androidx.camera.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class FrameSource {

    /** The device's own worker (frame timing, file writes). */
    static final ScheduledExecutorService DEVICE = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "camera-device");
            t.setDaemon(true);
            return t;
        }
    });

    private static int width = 64;
    private static int height = 48;
    private static byte[] luminance = grey(64 * 48);

    private FrameSource() {
    }

    /** What the lens sees from now on: width x height grey levels, row by row. */
    public static synchronized void set(int w, int h, byte[] y) {
        width = w;
        height = h;
        luminance = y.clone();
    }

    public static synchronized void clear() {
        set(64, 48, grey(64 * 48));
    }

    static synchronized int width() {
        return width;
    }

    static synchronized int height() {
        return height;
    }

    static synchronized byte[] frame() {
        return luminance.clone();
    }

    private static byte[] grey(int n) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) 0x80);
        return b;
    }

    /** Saves the current frame as an 8-bit grey PNG. */
    static void writePng(File file) throws IOException {
        int w;
        int h;
        byte[] y;
        synchronized (FrameSource.class) {
            w = width;
            h = height;
            y = luminance.clone();
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int row = 0; row < h; row++) {
            z.write(0);
            z.write(y, row * w, w);
        }
        z.close();
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 0, 0, 0, 0});
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } finally {
            out.close();
        }
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
