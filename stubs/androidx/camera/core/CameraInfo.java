// Stand-in for CameraX CameraInfo: the zoom state (CameraX hands it as LiveData; only its current value is read).
package androidx.camera.core;

public interface CameraInfo {
    Value<ZoomState> getZoomState();

    /** The current value of an observable state. */
    final class Value<T> {
        private final T value;

        public Value(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
