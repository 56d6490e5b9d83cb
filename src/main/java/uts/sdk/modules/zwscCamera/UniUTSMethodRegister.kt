/*
 * Routes calls from the script side to ZwscCamera instances through a single handler registered
 * under the module name "zwsc-camera". Each call carries a numeric methodId and a parameter list,
 * and the handler picks one branch by comparing that id against fixed values from 0 to 10. For
 * instance calls, parameters[0] is always the target camera and the rest are the method's
 * arguments. Ids 0 and 1 read and write the camera's element, and id 2 builds a new camera and
 * registers it as a script-side instance.
 */
package uts.sdk.modules.zwscCamera

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		fun registerUTSMethod() {
			// Branches are tested in order and each one returns or throws, so at most one branch
			// runs per call.
			UTSBridge.registerUTSMethod("zwsc-camera", fun(methodId, parameters): Any? {
				if (numberEquals(methodId, 0)) {
					val camera = parameters[0] as ZwscCamera
					return camera.`$element`
				}
				if (numberEquals(methodId, 1)) {
					val camera = parameters[0] as ZwscCamera
					val value = parameters[1] as UniNativeViewElement
					camera.`$element` = value
					return true
				}
				// The constructor gets no receiver, so its whole list must be exactly one element,
				// whereas the instance branches below subtract one for the receiver before
				// checking.
				if (numberEquals(methodId, 2)) {
					if (parameters.size != 1) {
						throw UTSError("ZwscCamera.constructor parameters length error, got " + parameters.size + " parameters")
					}
					val element = parameters[0] as UniNativeViewElement
					return UTSBridge.registerJavaScriptClassInstance(ZwscCamera(element = element))
				}
				if (numberEquals(methodId, 3)) {
					if (parameters.size - 1 != 0) {
						throw UTSError("ZwscCamera.startCamera parameters length error, got " + (parameters.size - 1) + " parameters")
					}
					val camera = parameters[0] as ZwscCamera
					return camera.startCamera()
				}
				if (numberEquals(methodId, 4)) {
					if (parameters.size - 1 != 0) {
						throw UTSError("ZwscCamera.startScan parameters length error, got " + (parameters.size - 1) + " parameters")
					}
					val camera = parameters[0] as ZwscCamera
					return camera.startScan()
				}
				if (numberEquals(methodId, 5)) {
					if (parameters.size - 1 != 0) {
						throw UTSError("ZwscCamera.stopScan parameters length error, got " + (parameters.size - 1) + " parameters")
					}
					val camera = parameters[0] as ZwscCamera
					return camera.stopScan()
				}
				// Example: parameters = [camera, 1.5] gives size 2, so size - 1 = 1 passes. The
				// ratio is cast to Number, so any numeric box is accepted and converted to Float
				// inside setZoom.
				if (numberEquals(methodId, 6)) {
					if (parameters.size - 1 != 1) {
						throw UTSError("ZwscCamera.setZoom parameters length error, got " + (parameters.size - 1) + " parameters")
					}
					val camera = parameters[0] as ZwscCamera
					val ratio = parameters[1] as Number
					return camera.setZoom(ratio = ratio)
				}
				if (numberEquals(methodId, 7)) {
					if (parameters.size - 1 != 0) {
						throw UTSError("ZwscCamera.takePhoto parameters length error, got " + (parameters.size - 1) + " parameters")
					}
					val camera = parameters[0] as ZwscCamera
					return camera.takePhoto()
				}
				if (numberEquals(methodId, 8)) {
					if (parameters.size - 1 != 0) {
						throw UTSError("ZwscCamera.switchCamera parameters length error, got " + (parameters.size - 1) + " parameters")
					}
					val camera = parameters[0] as ZwscCamera
					return camera.switchCamera()
				}
				if (numberEquals(methodId, 9)) {
					if (parameters.size - 1 != 0) {
						throw UTSError("ZwscCamera.stopCamera parameters length error, got " + (parameters.size - 1) + " parameters")
					}
					val camera = parameters[0] as ZwscCamera
					return camera.stopCamera()
				}
				if (numberEquals(methodId, 10)) {
					if (parameters.size - 1 != 0) {
						throw UTSError("ZwscCamera.destroy parameters length error, got " + (parameters.size - 1) + " parameters")
					}
					val camera = parameters[0] as ZwscCamera
					return camera.destroy()
				}
				// Any id outside 0 to 10 ends here, and the error message prints the id in base
				// 10.
				throw UTSError("methodId " + methodId.toString(10) + " not found in module zwsc-camera")
			})
		}
	}
}
