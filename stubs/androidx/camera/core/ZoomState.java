// Stand-in for CameraX ZoomState.
package androidx.camera.core;

/**
 * Unlike CameraX's interface, this has no current zoom ratio or linear zoom.
 */
public final class ZoomState {
    private final float minZoomRatio;
    private final float maxZoomRatio;

    public ZoomState(float minZoomRatio, float maxZoomRatio) {
        this.minZoomRatio = minZoomRatio;
        this.maxZoomRatio = maxZoomRatio;
    }

    public float getMinZoomRatio() {
        return minZoomRatio;
    }

    public float getMaxZoomRatio() {
        return maxZoomRatio;
    }
}
