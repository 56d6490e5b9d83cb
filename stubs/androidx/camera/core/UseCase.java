// Stand-in for CameraX UseCase: the base of Preview, ImageCapture and ImageAnalysis; knows whether it is bound.
package androidx.camera.core;

public abstract class UseCase {
    private volatile boolean bound;

    /** Called by the camera provider when it binds (true) or unbinds (false) this use case. */
    public void setBound(boolean bound) {
        this.bound = bound;
        onBoundChanged(bound);
    }

    public boolean isBound() {
        return bound;
    }

    void onBoundChanged(boolean bound) {
    }
}
