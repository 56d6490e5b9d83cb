// Stand-in for CameraX ImageInfo.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
