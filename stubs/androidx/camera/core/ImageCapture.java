// Stand-in for CameraX ImageCapture: takePicture saves the camera device's current frame (FrameSource) to the
// requested file, as a PNG, and reports to the callback on the given executor.
package androidx.camera.core;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    private ImageCapture() {
    }

    public void takePicture(final OutputFileOptions options, final Executor executor, final OnImageSavedCallback callback) {
        FrameSource.DEVICE.execute(new Runnable() {
            public void run() {
                ImageCaptureException error = null;
                if (!isBound()) {
                    error = new ImageCaptureException(ImageCaptureException.ERROR_CAMERA_CLOSED, "Not bound to a valid Camera", null);
                } else {
                    try {
                        // Writes a PNG even when the file is named .jpg, while CameraX's
                        // takePicture saves a JPEG.
                        FrameSource.writePng(options.file);
                    } catch (IOException e) {
                        error = new ImageCaptureException(ImageCaptureException.ERROR_FILE_IO, "Failed to write " + options.file, e);
                    }
                }
                final ImageCaptureException failure = error;
                executor.execute(new Runnable() {
                    public void run() {
                        if (failure != null) {
                            callback.onError(failure);
                        } else {
                            // Carries no saved Uri here, unlike CameraX's
                            // OutputFileResults.getSavedUri().
                            callback.onImageSaved(new OutputFileResults());
                        }
                    }
                });
            }
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class Builder {
        /**
         * The capture mode is ignored in this stub.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
