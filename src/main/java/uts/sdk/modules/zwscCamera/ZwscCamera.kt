/*
 * Drives a native camera view: a CameraX preview, photo capture, and optional barcode scanning
 * through ZwscBarcodeAnalyzer, all bound to the host activity's lifecycle. Building the camera
 * attaches a PreviewView and starts the camera. Starting asks for camera permission, fetches the
 * ProcessCameraProvider asynchronously, and then bindUseCases builds and binds the use cases.
 * Later calls such as startScan, switchCamera and setZoom change flags and then rebind or re-apply
 * them. All results go back to the script side as "customEvent" events through dispatch.
 */
package uts.sdk.modules.zwscCamera

import android.Manifest
import android.util.Size
import android.view.ViewGroup
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import uts.sdk.modules.zwscPermission.ZwscPermissionOptions
import uts.sdk.modules.zwscPermission.requestPermissionWithTip

open class ZwscCamera {
    constructor(element: UniNativeViewElement) {
        this.`$element` = element
        bindView()
    }

    /**
     * Set by the constructor and can be replaced through the bridge. All activity lookups and
     * event dispatch go through it.
     */
    lateinit var `$element`: UniNativeViewElement
    private var previewView: PreviewView? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var preview: Preview? = null
    private var barcodeScanner: BarcodeScanner? = null
    private var analysisExecutor: ExecutorService? = null
    /**
     * Read on every bind, so changing it takes effect only at the next bindUseCases.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    private var scanEnabled: Boolean = false
    /**
     * Holds the requested zoom ratio and is clamped in place once a camera exists, so after
     * clamping it keeps the clamped value rather than the request.
     */
    private var zoomRatio: Float = 2.0f
    /**
     * Allows only one "scan" event per startScan; startScan resets it to false.
     */
    private var hasReported: Boolean = false
    /**
     * Set while the permission request or the provider fetch is still pending, so repeated
     * startCamera calls don't start a second request.
     */
    private var starting: Boolean = false
    /**
     * Never reset, so "ready" is sent once per instance, even after switchCamera, stopCamera or
     * destroy.
     */
    private var readyDispatched: Boolean = false

    private fun bindView() {
        // With no activity, no PreviewView is made, and every later bindUseCases stops at its
        // previewView check.
        val activity = this.`$element`.getAndroidActivity() ?: return
        val pv = PreviewView(activity)
        this.previewView = pv
        this.`$element`.bindAndroidView(pv)
        this.startCamera()
    }

    fun startCamera() {
        if (this.`$element`.getAndroidActivity() == null) {
            return
        }
        // Once a provider exists, starting only rebinds, with no new permission prompt. This is
        // how the camera resumes after stopCamera.
        if (this.cameraProvider != null) {
            this.bindUseCases()
            return
        }
        if (this.starting) {
            return
        }
        this.starting = true
        requestPermissionWithTip(ZwscPermissionOptions(permissions = _uA(Manifest.permission.CAMERA), tipTitle = "相机权限", tipDesc = "用于拍照识别和扫码，需要使用您的相机", success = fun(granted) {
            this.doStartCamera()
        }
        , fail = fun(flag, denied) {
            // Clearing the flag on denial allows a later startCamera to ask again.
            this.starting = false
            this.dispatch("error", "", "camera permission denied")
        }
        ))
    }

    private fun doStartCamera() {
        val activity = this.`$element`.getAndroidActivity()
        if (activity == null) {
            this.starting = false
            return
        }
        val listenableFuture = ProcessCameraProvider.getInstance(activity)
        val executor = ContextCompat.getMainExecutor(activity)
        listenableFuture.addListener(fun() {
            // Runs on the main executor. The flag is cleared before get(), so a failed fetch can
            // still be retried.
            this.starting = false
            try {
                this.cameraProvider = listenableFuture.get()
                this.bindUseCases()
            }
             catch (e: Exception) {
                this.dispatch("error", "", e.message ?: "camera init fail")
            }
        }
        , executor)
    }

    private fun bindUseCases() {
        val provider = this.cameraProvider ?: return
        val pv = this.previewView ?: return
        val activity = this.`$element`.getAndroidActivity() ?: return
        // Only this instance's own use cases are unbound, not all of them, before preview and
        // capture are rebuilt.
        this.unbindOwnUseCases()
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(pv.getSurfaceProvider())
        val capture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
        val selector = CameraSelector.Builder().requireLensFacing(this.lensFacing).build()
        this.preview = preview
        this.imageCapture = capture
        // The scanner and its single-thread executor are made once and reused across rebinds. Only
        // the ImageAnalysis use case is rebuilt.
        if (this.scanEnabled) {
            if (this.barcodeScanner == null) {
                val opts = BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODABAR, Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_ITF, Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_PDF417, Barcode.FORMAT_AZTEC).build()
                this.barcodeScanner = BarcodeScanning.getClient(opts)
            }
            if (this.analysisExecutor == null) {
                this.analysisExecutor = Executors.newSingleThreadExecutor()
            }
            // With keep-only-latest, frames that arrive while one is being analysed are dropped,
            // so the scan keeps pace with the live view.
            val analysis = ImageAnalysis.Builder().setTargetResolution(Size(720, 1280)).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            // ML Kit delivers this callback through its success listener. The hasReported check
            // means only the first code after startScan is dispatched.
            analysis.setAnalyzer(this.analysisExecutor!!, ZwscBarcodeAnalyzer(this.barcodeScanner!!, fun(value) {
                if (!this.hasReported) {
                    this.hasReported = true
                    this.dispatch("scan", value, "")
                }
            }
            ))
            this.imageAnalysis = analysis
            // The activity must be a LifecycleOwner, or this cast throws.
            this.camera = provider.bindToLifecycle(activity as LifecycleOwner, selector, preview, capture, analysis)
        }
         else {
            this.imageAnalysis = null
            this.camera = provider.bindToLifecycle(activity as LifecycleOwner, selector, preview, capture)
        }
        // Zoom must be applied again after every bind, because the Camera object is new each time.
        this.applyZoom()
        if (!this.readyDispatched) {
            this.readyDispatched = true
            this.dispatch("ready", "", "")
        }
    }

    private fun unbindOwnUseCases() {
        val provider = this.cameraProvider ?: return
        // Clearing camera first makes applyZoom a no-op until the next bind.
        this.camera = null
        val preview = this.preview
        if (preview != null) {
            // Detaching the surface provider stops the preview from drawing into the PreviewView
            // before the unbind.
            preview.setSurfaceProvider(null)
            provider.unbind(preview)
            this.preview = null
        }
        val capture = this.imageCapture
        if (capture != null) {
            provider.unbind(capture)
            this.imageCapture = null
        }
        val analysis = this.imageAnalysis
        if (analysis != null) {
            analysis.clearAnalyzer()
            provider.unbind(analysis)
            this.imageAnalysis = null
        }
    }

    fun startScan() {
        this.scanEnabled = true
        this.hasReported = false
        // Before the provider is ready, startCamera is enough: its first bind sees scanEnabled set
        // and includes the analysis.
        if (this.cameraProvider == null) {
            this.startCamera()
            return
        }
        this.bindUseCases()
    }

    fun stopScan() {
        // The analyzer is removed but the analysis stays bound until the next rebind, which leaves
        // it out because scanEnabled is false.
        this.scanEnabled = false
        val analysis = this.imageAnalysis
        if (analysis != null) {
            analysis.clearAnalyzer()
        }
    }

    fun setZoom(ratio: Number) {
        this.zoomRatio = ratio.toFloat()
        this.applyZoom()
    }

    private fun applyZoom() {
        val cam = this.camera ?: return
        // Before the camera reports its zoom state, this returns, and the stored ratio waits for
        // the next bind.
        val state = cam.getCameraInfo().getZoomState().getValue() ?: return
        var minZ = state.getMinZoomRatio()
        var maxZ = state.getMaxZoomRatio()
        var target = this.zoomRatio
        // Example: min 1.0, max 8.0 and a request of 10 gives 8.0, which is then written back to
        // zoomRatio.
        if (target < minZ) {
            target = minZ
        }
        if (target > maxZ) {
            target = maxZ
        }
        this.zoomRatio = target
        cam.getCameraControl().setZoomRatio(target)
    }

    fun takePhoto() {
        val capture = this.imageCapture
        val activity = this.`$element`.getAndroidActivity()
        if (capture == null || activity == null) {
            this.dispatch("error", "", "camera not ready")
            return
        }
        val dir = activity.externalCacheDir
        // The timestamp in the file name has one-second resolution, so shots taken in the same
        // second map to the same file name.
        val fileName = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File(dir, "ZWSC_" + fileName + ".jpg")
        val output = ImageCapture.OutputFileOptions.Builder(file).build()
        val executor = ContextCompat.getMainExecutor(activity)
        capture.takePicture(output, executor, ZwscSaveCallback(file, fun(path, err) {
            // A non-empty err is treated as failure, and otherwise the saved path is sent as a
            // "capture" event.
            if (err.length > 0) {
                this.dispatch("error", "", err)
            }
             else {
                this.dispatch("capture", path, "")
            }
        }
        ))
    }

    fun switchCamera() {
        if (this.lensFacing == CameraSelector.LENS_FACING_BACK) {
            this.lensFacing = CameraSelector.LENS_FACING_FRONT
        }
         else {
            this.lensFacing = CameraSelector.LENS_FACING_BACK
        }
        // If the provider is not ready yet, bindUseCases returns early, but the new lens is kept
        // for the first bind.
        this.bindUseCases()
    }

    fun stopCamera() {
        // The provider is kept, so a later startCamera rebinds at once.
        this.unbindOwnUseCases()
    }

    private fun dispatch(eventType: String, value: String, err: String) {
        // The value is copied to both tempFilePath and result, so one shape serves capture paths
        // and scan text. The kind of event sits under "event".
        val detail = UTSJSONObject()
        detail["event"] = eventType
        detail["tempFilePath"] = value
        detail["result"] = value
        detail["errMsg"] = err
        val event = UniNativeViewEvent("customEvent", detail)
        this.`$element`.dispatchEvent(event)
    }

    fun destroy() {
        // Use cases are unbound before the scanner is closed and the executor is shut down, so no
        // frame is still being handed to them.
        this.unbindOwnUseCases()
        val analysis = this.imageAnalysis
        if (analysis != null) {
            analysis.clearAnalyzer()
        }
        val scanner = this.barcodeScanner
        if (scanner != null) {
            scanner.close()
        }
        val executor = this.analysisExecutor
        if (executor != null) {
            executor.shutdown()
        }
        this.detachPreviewView()
        this.starting = false
        // Once the provider and PreviewView are cleared, a later startCamera asks for permission
        // again but cannot bind, because previewView stays null.
        this.cameraProvider = null
        this.camera = null
        this.imageCapture = null
        this.imageAnalysis = null
        this.preview = null
        this.barcodeScanner = null
        this.analysisExecutor = null
        this.previewView = null
    }

    private fun detachPreviewView() {
        val pv = this.previewView ?: return
        // Any exception while removing the view from its parent is swallowed, so destroy always
        // completes its resets.
        try {
            val parent = pv.getParent()
            if (parent != null && parent is ViewGroup) {
                parent.removeView(pv)
            }
        }
         catch (e: Exception) {
        }
    }

}
