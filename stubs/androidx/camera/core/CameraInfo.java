// Stand-in for CameraX CameraInfo: the zoom state (only its current value is read).
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();
}
