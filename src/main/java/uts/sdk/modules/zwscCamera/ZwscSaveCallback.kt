package uts.sdk.modules.zwscCamera

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException

import java.io.File

open class ZwscSaveCallback(private var outFile: File, private var callback: (path: String, msg: String) -> Unit) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(output: ImageCapture.OutputFileResults){
        callback("file://${outFile.absolutePath}", "")
    }

    override fun onError(exc: ImageCaptureException){
        callback("", exc.message ?: "take photo fail")
    }
}
