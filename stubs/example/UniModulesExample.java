// Stand-in for the uni-app host's part (example, not the product): registers the native modules of
// com.wx45.app.nativeModel under their class names, as the host's plug-in list would, and calls a module method the way
// a page does (module[method](options, callback)): @UniJSMethod(uiThread = true) methods on the main thread, the others
// on the calling thread, which stands for the host's JS thread.
package example;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.wx45.app.nativeModel.camera.CameraModel;
import com.wx45.app.nativeModel.nRF.UpdateToolingPlateModel;
import com.wx45.app.nativeModel.utils.FileUtilsModel;
import com.wx45.app.nativeModel.utils.LogModel;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UniModulesExample {

    private final Map<String, UniModule> modules = new HashMap<String, UniModule>();

    /** page: the Activity the uni-app pages run in. */
    public UniModulesExample(Context page) {
        UniSDKInstance instance = new UniSDKInstance(page);
        for (UniModule module : new UniModule[]{new CameraModel(), new FileUtilsModel(), new LogModel(),
                new UpdateToolingPlateModel()}) {
            module.mUniSDKInstance = instance;
            modules.put(module.getClass().getSimpleName(), module);
        }
    }

    /** What the page's uni.requireNativePlugin(module)[method](options, callback) does. */
    public void call(String module, String method, final JSONObject options, final UniJSCallback callback) throws Exception {
        final UniModule target = modules.get(module);
        final Method m = target.getClass().getMethod(method, JSONObject.class, UniJSCallback.class);
        if (!m.getAnnotation(UniJSMethod.class).uiThread()) {
            invoke(m, target, options, callback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    invoke(m, target, options, callback);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static void invoke(Method m, UniModule target, JSONObject options, UniJSCallback callback) throws Exception {
        try {
            m.invoke(target, options, callback);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }
}
