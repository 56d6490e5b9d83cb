/*
 * Turns camera frames into barcode text. Each frame from CameraX is wrapped for ML Kit and
 * scanned, and the raw value of the first barcode found is passed to the callback. The frame is
 * released once scanning finishes, whether it succeeded or failed.
 */
package uts.sdk.modules.zwscCamera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.common.InputImage

open class ZwscBarcodeAnalyzer constructor(private val scanner: BarcodeScanner, private val callback: (String) -> Unit) : ImageAnalysis.Analyzer {
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.getImage()
        // A frame with no backing image is closed at once. CameraX holds back further frames until
        // the current ImageProxy is closed.
        if (mediaImage == null) {
            imageProxy.close()
            return
        }
        // The rotation is passed along so that ML Kit reads the frame upright, whatever the sensor
        // orientation.
        val inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees())
        scanner.process(inputImage).addOnSuccessListener({ codes ->
            if (codes.size > 0) {
                // Only the first detected code is reported, and codes with no raw value are
                // dropped silently.
                val value = codes[0].getRawValue()
                if (value != null) {
                    callback(value)
                }
            }
        }).addOnCompleteListener(fun(task){
            imageProxy.close()
        })
    }
}
