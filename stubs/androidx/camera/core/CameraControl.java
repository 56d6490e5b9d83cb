// Stand-in for CameraX CameraControl: zoom.
package androidx.camera.core;

public interface CameraControl {
    void setZoomRatio(float ratio);
}
