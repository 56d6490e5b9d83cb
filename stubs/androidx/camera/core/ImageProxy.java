// Stand-in for CameraX ImageProxy: one frame handed to an analyzer; close() releases it.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    void close();
}
