// Stand-in for CameraX ProcessCameraProvider: binds use cases to the stand-in camera device (lenses back and front,
// zoom 1x..4x). The lifecycle owner is taken as given; use cases stay bound until unbind/unbindAll/shutdown.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<UseCase>();

    private ProcessCameraProvider() {
    }

    /** The provider is ready at once. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    /**
     * Owner and selector are ignored here, and each call returns a new Camera. CameraX ties the
     * use cases to the owner's lifecycle and picks the lens by the selector.
     */
    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase u : useCases) {
            if (!bound.contains(u)) bound.add(u);
            u.setBound(true);
        }
        return new DeviceCamera();
    }

    public synchronized void unbind(UseCase... useCases) {
        for (UseCase u : useCases) {
            bound.remove(u);
            u.setBound(false);
        }
    }

    public synchronized void unbindAll() {
        unbind(bound.toArray(new UseCase[0]));
    }

    public void shutdown() {
        unbindAll();
    }

    private static final class DeviceCamera implements Camera, CameraInfo, CameraControl {
        public CameraInfo getCameraInfo() {
            return this;
        }

        public CameraControl getCameraControl() {
            return this;
        }

        public LiveData<ZoomState> getZoomState() {
            return new MutableLiveData<ZoomState>(new ZoomState(1f, 4f));
        }

        /**
         * Does nothing here, so the zoom state stays at 1x to 4x; CameraX applies the ratio.
         */
        public void setZoomRatio(float ratio) {
        }
    }
}
