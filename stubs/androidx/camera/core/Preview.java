// Stand-in for CameraX Preview: the stand-in camera draws no preview, so the surface provider is not kept.
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {
    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    /** Where preview frames would go (a PreviewView). */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        /**
         * Ignored here; CameraX uses it to choose the preview resolution.
         */
        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
