// Stand-in for CameraX ImageAnalysis: while bound with an analyzer, hands the camera device's frames (FrameSource)
// to it on its executor as YUV_420_888 images, one at a time (the next frame follows ~50 ms after close()).
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private Executor executor;
    private Analyzer analyzer;
    private boolean frameOut;

    private ImageAnalysis() {
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        scheduleFrame(0);
    }

    public synchronized void clearAnalyzer() {
        this.analyzer = null;
    }

    @Override
    void onBoundChanged(boolean bound) {
        scheduleFrame(0);
    }

    private void scheduleFrame(long delayMs) {
        FrameSource.DEVICE.schedule(new Runnable() {
            public void run() {
                deliverFrame();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private synchronized void deliverFrame() {
        if (frameOut || analyzer == null || !isBound()) return;
        final Analyzer a = analyzer;
        final FrameProxy frame = new FrameProxy(FrameSource.width(), FrameSource.height(), FrameSource.frame());
        frameOut = true;
        try {
            executor.execute(new Runnable() {
                public void run() {
                    a.analyze(frame);
                }
            });
        } catch (RejectedExecutionException e) {
            frameOut = false;
        }
    }

    private synchronized void frameClosed() {
        frameOut = false;
        scheduleFrame(50);
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        /**
         * The size is ignored here: frames come at whatever size FrameSource holds, while CameraX
         * picks an output resolution near the target.
         */
        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    private final class FrameProxy implements ImageProxy, ImageInfo {
        private final FrameImage image;
        private boolean closed;

        FrameProxy(int width, int height, byte[] y) {
            image = new FrameImage(width, height, y);
        }

        public Image getImage() {
            return image;
        }

        public ImageInfo getImageInfo() {
            return this;
        }

        /**
         * Always 0 here, while CameraX reports the rotation that makes the frame upright for the
         * target rotation.
         */
        public int getRotationDegrees() {
            return 0;
        }

        public void close() {
            synchronized (this) {
                if (closed) return;
                closed = true;
            }
            frameClosed();
        }
    }

    /** A YUV_420_888 frame: the grey levels as Y, neutral chroma. */
    private static final class FrameImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;
        private final long timestamp = System.nanoTime();

        FrameImage(int width, int height, byte[] y) {
            this.width = width;
            this.height = height;
            byte[] chroma = new byte[((width + 1) / 2) * ((height + 1) / 2)];
            Arrays.fill(chroma, (byte) 0x80);
            planes = new Plane[]{new FramePlane(y, width, 1), new FramePlane(chroma, (width + 1) / 2, 1),
                    new FramePlane(chroma.clone(), (width + 1) / 2, 1)};
        }

        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        public Plane[] getPlanes() {
            return planes;
        }

        /**
         * Empty here, unlike android.media.Image, which releases its buffers; only
         * FrameProxy.close() lets the next frame through.
         */
        public void close() {
        }
    }

    private static final class FramePlane extends Image.Plane {
        private final byte[] data;
        private final int rowStride;
        private final int pixelStride;

        FramePlane(byte[] data, int rowStride, int pixelStride) {
            this.data = data;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        public int getRowStride() {
            return rowStride;
        }

        public int getPixelStride() {
            return pixelStride;
        }

        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(data);
        }
    }
}
