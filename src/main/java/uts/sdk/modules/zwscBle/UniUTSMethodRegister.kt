/*
 * Converts JavaScript arguments arriving through the UTS bridge into the typed option objects and
 * Kotlin callbacks that this module's functions take, then calls those functions.
 * registerUTSMethod installs one dispatcher for the module name "zwsc-ble". That dispatcher
 * chooses a target by a numeric method id and checks the argument count. It then hands the single
 * JSON argument to the matching createUTS* builder. Builders read each key by casting it, so a
 * required key that is missing or of the wrong type throws during conversion, before the target
 * function runs. Every JavaScript callback is wrapped in a Kotlin function that is stored back on
 * the callback object's fnJS field, so later conversions of that same callback object return the
 * stored wrapper.
 */
package uts.sdk.modules.zwscBle

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state; all behaviour lives in the companion object, and the builders keep no
 * state between calls apart from the fnJS field they write on each callback object.
 */
class UniUTSMethodRegister {
	/**
	 * The builders call each other for nested objects (connect device options contain a config, a
	 * config contains notify targets), and the dispatcher in registerUTSMethod calls the builders.
	 */
	companion object {
		/**
		 * Builds the options shared by method ids 3, 17 and 18. deviceId is cast to a non-null
		 * String, so a missing or null deviceId throws here. timeout may be absent and then
		 * becomes null.
		 */
		fun createUTSConnectionOptions(options: UTSJSONObject): ConnectionOptions {
			return ConnectionOptions(
				deviceId = options["deviceId"] as String,
				timeout = options["timeout"] as Number?,
				success = if (options.hasOwnProperty("success") && options["success"] != null) {
					// The native wrapper is cached on the callback so repeated conversions reuse it
					var fnJS = (options["success"] as UTSCallback).fnJS
					// A null fnJS means this callback object has not been wrapped before, so a new
					// wrapper is created and stored before it is returned.
					if (fnJS == null) {
						// The wrapper reads options["success"] again on every call instead of
						// keeping the callback it saw here, so it invokes whatever that key holds
						// at call time.
						fnJS = fun(result: ZwscBleResult) {
							(options["success"] as UTSCallback).invoke(result)
						}
						(options["success"] as UTSCallback).fnJS = fnJS
					}
					// Because of erasure, this cast only checks that the stored value is a
					// one-argument function. The ZwscBleResult parameter type is not checked at
					// runtime.
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					// The callback becomes null both when the key is absent and when it is present
					// but set to null.
					null
				},
				fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
					// Same wrap-and-store sequence as success, applied to the fail callback
					// object.
					var fnJS = (options["fail"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["fail"] as UTSCallback).invoke(result)
						}
						(options["fail"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				},
				complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
					// Same wrap-and-store sequence, applied to the complete callback object.
					var fnJS = (options["complete"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["complete"] as UTSCallback).invoke(result)
						}
						(options["complete"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				}
			)
		}

		/**
		 * Used only by method id 16. services is an optional string array, and only the callbacks
		 * carry a ZwscConnectedDevicesResult instead of ZwscBleResult.
		 */
		fun createUTSGetConnectedDevicesOptions(options: UTSJSONObject): GetConnectedDevicesOptions {
			return GetConnectedDevicesOptions(
				services = options["services"] as UTSArray<String>?,
				success = if (options.hasOwnProperty("success") && options["success"] != null) {
					// Each of the three callbacks is wrapped on its own, so passing the same
					// callback object for both success and fail stores and reuses a single
					// wrapper.
					var fnJS = (options["success"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscConnectedDevicesResult) {
							(options["success"] as UTSCallback).invoke(result)
						}
						(options["success"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscConnectedDevicesResult) -> Unit
				} else {
					null
				},
				fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
					var fnJS = (options["fail"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscConnectedDevicesResult) {
							(options["fail"] as UTSCallback).invoke(result)
						}
						(options["fail"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscConnectedDevicesResult) -> Unit
				} else {
					null
				},
				complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
					var fnJS = (options["complete"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscConnectedDevicesResult) {
							(options["complete"] as UTSCallback).invoke(result)
						}
						(options["complete"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscConnectedDevicesResult) -> Unit
				} else {
					null
				}
			)
		}

		/**
		 * Used by method id 19. All four fields are required: deviceId, serviceId and
		 * characteristicId are cast to String and state to Boolean, so any missing one throws
		 * before the callbacks are read.
		 */
		fun createUTSNotifyOptions(options: UTSJSONObject): NotifyOptions {
			return NotifyOptions(
				deviceId = options["deviceId"] as String,
				serviceId = options["serviceId"] as String,
				characteristicId = options["characteristicId"] as String,
				state = options["state"] as Boolean,
				success = if (options.hasOwnProperty("success") && options["success"] != null) {
					var fnJS = (options["success"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["success"] as UTSCallback).invoke(result)
						}
						(options["success"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				},
				fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
					var fnJS = (options["fail"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["fail"] as UTSCallback).invoke(result)
						}
						(options["fail"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				},
				complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
					var fnJS = (options["complete"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["complete"] as UTSCallback).invoke(result)
						}
						(options["complete"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				}
			)
		}

		/**
		 * Holds only the three callbacks. The dispatcher reuses this builder for method ids 10, 11
		 * and 13, so those three calls accept the same argument shape.
		 */
		fun createUTSOpenAdapterOptions(options: UTSJSONObject): OpenAdapterOptions {
			return OpenAdapterOptions(
				success = if (options.hasOwnProperty("success") && options["success"] != null) {
					// An options object with none of the three keys still converts, giving an
					// object whose callbacks are all null.
					var fnJS = (options["success"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["success"] as UTSCallback).invoke(result)
						}
						(options["success"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				},
				fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
					var fnJS = (options["fail"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["fail"] as UTSCallback).invoke(result)
						}
						(options["fail"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				},
				complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
					var fnJS = (options["complete"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["complete"] as UTSCallback).invoke(result)
						}
						(options["complete"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				}
			)
		}

		/**
		 * Used by method id 12. services and allowDuplicatesKey are both optional and become null
		 * when absent. Only their types are checked, not their contents.
		 */
		fun createUTSStartDiscoveryOptions(options: UTSJSONObject): StartDiscoveryOptions {
			return StartDiscoveryOptions(
				services = options["services"] as UTSArray<String>?,
				allowDuplicatesKey = options["allowDuplicatesKey"] as Boolean?,
				success = if (options.hasOwnProperty("success") && options["success"] != null) {
					var fnJS = (options["success"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["success"] as UTSCallback).invoke(result)
						}
						(options["success"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				},
				fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
					var fnJS = (options["fail"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["fail"] as UTSCallback).invoke(result)
						}
						(options["fail"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				},
				complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
					var fnJS = (options["complete"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["complete"] as UTSCallback).invoke(result)
						}
						(options["complete"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				}
			)
		}

		/**
		 * Used by method id 25. deviceId and filePath are required strings, and estimatedSwapTime
		 * and progressInterval may be absent. Unlike the other builders, this one reads no
		 * success, fail or complete keys, only onProgress.
		 */
		fun createUTSStartFirmwareUpgradeOptions(options: UTSJSONObject): StartFirmwareUpgradeOptions {
			return StartFirmwareUpgradeOptions(
				deviceId = options["deviceId"] as String,
				filePath = options["filePath"] as String,
				estimatedSwapTime = options["estimatedSwapTime"] as Number?,
				progressInterval = options["progressInterval"] as Number?,
				onProgress = if (options.hasOwnProperty("onProgress") && options["onProgress"] != null) {
					// The progress wrapper passes each ZwscDfuProgress value to the JavaScript
					// callback unchanged.
					var fnJS = (options["onProgress"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(progress: ZwscDfuProgress) {
							(options["onProgress"] as UTSCallback).invoke(progress)
						}
						(options["onProgress"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (progress: ZwscDfuProgress) -> Unit
				} else {
					null
				}
			)
		}

		/**
		 * Used by method id 20. value must already be an ArrayBuffer, and any other type throws on
		 * the cast. writeType is an optional string that is passed through unchecked.
		 */
		fun createUTSWriteOptions(options: UTSJSONObject): WriteOptions {
			return WriteOptions(
				deviceId = options["deviceId"] as String,
				serviceId = options["serviceId"] as String,
				characteristicId = options["characteristicId"] as String,
				`value` = options["value"] as ArrayBuffer,
				writeType = options["writeType"] as String?,
				success = if (options.hasOwnProperty("success") && options["success"] != null) {
					var fnJS = (options["success"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["success"] as UTSCallback).invoke(result)
						}
						(options["success"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				},
				fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
					var fnJS = (options["fail"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["fail"] as UTSCallback).invoke(result)
						}
						(options["fail"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				},
				complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
					var fnJS = (options["complete"] as UTSCallback).fnJS
					if (fnJS == null) {
						fnJS = fun(result: ZwscBleResult) {
							(options["complete"] as UTSCallback).invoke(result)
						}
						(options["complete"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (result: ZwscBleResult) -> Unit
				} else {
					null
				}
			)
		}

		/**
		 * Every field here is optional, so an empty object yields a config with all fields null.
		 * Method id 1 uses it directly, and createUTSZwscConnectDeviceOptions uses it for a nested
		 * config.
		 */
		fun createUTSZwscConnectConfig(options: UTSJSONObject): ZwscConnectConfig {
			return ZwscConnectConfig(
				connectTimeout = options["connectTimeout"] as Number?,
				connectRetryMax = options["connectRetryMax"] as Number?,
				autoReconnect = options["autoReconnect"] as Boolean?,
				reconnectInterval = options["reconnectInterval"] as Number?,
				reconnectMax = options["reconnectMax"] as Number?,
				requiredServices = options["requiredServices"] as UTSArray<String>?,
				notifyList = if (options.hasOwnProperty("notifyList") && options["notifyList"] != null) {
					// Maps each element of the array through createUTSZwscNotifyTarget in order,
					// ignoring the index. For example, two entries yield two ZwscNotifyTarget
					// values in the same order. An element that is not a UTSJSONObject, or that
					// lacks serviceId or characteristicId, throws.
					UTSArray.from(options["notifyList"] as UTSArray<UTSJSONObject>, fun(it: Any?, index: Number): ZwscNotifyTarget {
						return createUTSZwscNotifyTarget(it as UTSJSONObject)
					})
				} else {
					null
				}
			)
		}

		/**
		 * Used by method id 2. deviceId is required, name is optional, and config is converted
		 * recursively only when it is present and not null.
		 */
		fun createUTSZwscConnectDeviceOptions(options: UTSJSONObject): ZwscConnectDeviceOptions {
			return ZwscConnectDeviceOptions(
				deviceId = options["deviceId"] as String,
				name = options["name"] as String?,
				config = if (options.hasOwnProperty("config") && options["config"] != null) {
					createUTSZwscConnectConfig(options["config"] as UTSJSONObject)
				} else {
					null
				}
			)
		}

		/**
		 * Both ids are required strings; a missing one throws on the cast.
		 */
		fun createUTSZwscNotifyTarget(options: UTSJSONObject): ZwscNotifyTarget {
			return ZwscNotifyTarget(
				serviceId = options["serviceId"] as String,
				characteristicId = options["characteristicId"] as String
			)
		}

		/**
		 * Registers the dispatcher with UTSBridge under "zwsc-ble"; the bridge can reach none of
		 * the functions below until this has run.
		 */
		fun registerUTSMethod() {
			// Dispatches bridge calls by method id, converting raw JS arguments to typed options and callbacks
			UTSBridge.registerUTSMethod("zwsc-ble", fun(methodId: Number, parameters: Array<Any?>): Any? {
				// numberEquals is used because methodId arrives as a Number of unknown subtype.
				// With plain == on boxed values, an Int 0 and a Double 0.0 would not be equal.
				if (numberEquals(methodId, 0)) {
					// setLogHandler is the only id that takes two argument counts: none, or one.
					when (parameters.size) {
						0 -> {
							// With no argument, null is passed as the handler.
							return setLogHandler(null)
						}
						1 -> {
							// An explicit null argument is also passed on as null. Any other value
							// must be a UTSCallback, and the wrapper forwards level and message to
							// it.
							return setLogHandler(if (parameters[0] != null) {
								var fnJS = (parameters[0] as UTSCallback).fnJS
								if (fnJS == null) {
									fnJS = fun(level: String, message: String) {
										(parameters[0] as UTSCallback).invoke(level, message)
									}
									(parameters[0] as UTSCallback).fnJS = fnJS
								}
								fnJS as (level: String, message: String) -> Unit
							} else {
								null
							})
						}
						else -> throw UTSError("setLogHandler parameters length error, got " + parameters.size + " parameters")
					}
				} else if (numberEquals(methodId, 1)) {
					// Every other id takes exactly one argument count. Any other count throws a
					// UTSError that names the target function and the count received.
					if (parameters.size === 1) {
						return setConnectConfig(createUTSZwscConnectConfig(parameters[0] as UTSJSONObject))
					}
					throw UTSError("setConnectConfig parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 2)) {
					if (parameters.size === 1) {
						return connectDevice(createUTSZwscConnectDeviceOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("connectDevice parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 3)) {
					if (parameters.size === 1) {
						return disconnectDevice(createUTSConnectionOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("disconnectDevice parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 4)) {
					if (parameters.size === 1) {
						// Listener registrations do not check for null here, so a null argument
						// fails the UTSCallback cast instead of being passed as null.
						var fnJS = (parameters[0] as UTSCallback).fnJS
						if (fnJS == null) {
							fnJS = fun(event: ZwscConnEvent) {
								(parameters[0] as UTSCallback).invoke(event)
							}
							(parameters[0] as UTSCallback).fnJS = fnJS
						}
						return addConnectionListener(fnJS as (event: ZwscConnEvent) -> Unit)
					}
					throw UTSError("addConnectionListener parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 5)) {
					if (parameters.size === 1) {
						// The argument is cast to Number and passed through as given, with no
						// conversion or range check.
						return removeConnectionListener(parameters[0] as Number)
					}
					throw UTSError("removeConnectionListener parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 6)) {
					if (parameters.size === 0) {
						// Calls with no arguments, such as this one, return the target function's
						// result to the bridge directly.
						return getConnSnapshot()
					}
					throw UTSError("getConnSnapshot parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 7)) {
					if (parameters.size === 1) {
						var fnJS = (parameters[0] as UTSCallback).fnJS
						if (fnJS == null) {
							fnJS = fun(state: ZwscAdapterState) {
								(parameters[0] as UTSCallback).invoke(state)
							}
							(parameters[0] as UTSCallback).fnJS = fnJS
						}
						// Uses the same wrap-and-store sequence as id 4, with a ZwscAdapterState
						// passed to the callback.
						return addAdapterStateListener(fnJS as (state: ZwscAdapterState) -> Unit)
					}
					throw UTSError("addAdapterStateListener parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 8)) {
					if (parameters.size === 1) {
						return removeAdapterStateListener(parameters[0] as Number)
					}
					throw UTSError("removeAdapterStateListener parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 9)) {
					if (parameters.size === 0) {
						return getAdapterState()
					}
					throw UTSError("getAdapterState parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 10)) {
					if (parameters.size === 1) {
						return openBluetoothAdapter(createUTSOpenAdapterOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("openBluetoothAdapter parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 11)) {
					if (parameters.size === 1) {
						// Close reuses the open-adapter builder, so it takes the same
						// callbacks-only object.
						return closeBluetoothAdapter(createUTSOpenAdapterOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("closeBluetoothAdapter parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 12)) {
					if (parameters.size === 1) {
						return startBluetoothDevicesDiscovery(createUTSStartDiscoveryOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("startBluetoothDevicesDiscovery parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 13)) {
					if (parameters.size === 1) {
						// Stopping discovery also reuses the open-adapter builder and its
						// callbacks-only argument shape.
						return stopBluetoothDevicesDiscovery(createUTSOpenAdapterOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("stopBluetoothDevicesDiscovery parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 14)) {
					if (parameters.size === 1) {
						var fnJS = (parameters[0] as UTSCallback).fnJS
						if (fnJS == null) {
							fnJS = fun(device: ZwscBleDevice) {
								(parameters[0] as UTSCallback).invoke(device)
							}
							(parameters[0] as UTSCallback).fnJS = fnJS
						}
						// Each ZwscBleDevice reported to the wrapper is handed to the JavaScript
						// callback unchanged.
						return onBluetoothDeviceFound(fnJS as (device: ZwscBleDevice) -> Unit)
					}
					throw UTSError("onBluetoothDeviceFound parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 15)) {
					if (parameters.size === 0) {
						// Takes no callback, so the caller cannot say which handler to remove.
						return offBluetoothDeviceFound()
					}
					throw UTSError("offBluetoothDeviceFound parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 16)) {
					if (parameters.size === 1) {
						return getConnectedBluetoothDevices(createUTSGetConnectedDevicesOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("getConnectedBluetoothDevices parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 17)) {
					if (parameters.size === 1) {
						return createBLEConnection(createUTSConnectionOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("createBLEConnection parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 18)) {
					if (parameters.size === 1) {
						return closeBLEConnection(createUTSConnectionOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("closeBLEConnection parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 19)) {
					if (parameters.size === 1) {
						return notifyBLECharacteristicValueChange(createUTSNotifyOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("notifyBLECharacteristicValueChange parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 20)) {
					if (parameters.size === 1) {
						return writeBLECharacteristicValue(createUTSWriteOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("writeBLECharacteristicValue parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 21)) {
					if (parameters.size === 1) {
						var fnJS = (parameters[0] as UTSCallback).fnJS
						// Follows the same pattern as the other listeners: a stored wrapper is
						// reused, and otherwise a new one forwarding each ZwscCharacteristicChange
						// is stored on the callback.
						if (fnJS == null) {
							fnJS = fun(change: ZwscCharacteristicChange) {
								(parameters[0] as UTSCallback).invoke(change)
							}
							(parameters[0] as UTSCallback).fnJS = fnJS
						}
						return onBLECharacteristicValueChange(fnJS as (change: ZwscCharacteristicChange) -> Unit)
					}
					throw UTSError("onBLECharacteristicValueChange parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 22)) {
					if (parameters.size === 0) {
						return offBLECharacteristicValueChange()
					}
					throw UTSError("offBLECharacteristicValueChange parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 23)) {
					if (parameters.size === 1) {
						var fnJS = (parameters[0] as UTSCallback).fnJS
						if (fnJS == null) {
							// The wrapper reads parameters[0] again on each event, so it refers to
							// the argument array of the call that first created it.
							fnJS = fun(change: ZwscConnectionStateChange) {
								(parameters[0] as UTSCallback).invoke(change)
							}
							(parameters[0] as UTSCallback).fnJS = fnJS
						}
						return onBLEConnectionStateChange(fnJS as (change: ZwscConnectionStateChange) -> Unit)
					}
					throw UTSError("onBLEConnectionStateChange parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 24)) {
					if (parameters.size === 0) {
						return offBLEConnectionStateChange()
					}
					throw UTSError("offBLEConnectionStateChange parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 25)) {
					if (parameters.size === 1) {
						return startFirmwareUpgrade(createUTSStartFirmwareUpgradeOptions(parameters[0] as UTSJSONObject))
					}
					throw UTSError("startFirmwareUpgrade parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 26)) {
					if (parameters.size === 0) {
						// Cancel and off (id 27) both take zero arguments; passing any argument
						// throws the length error.
						return cancelFirmwareUpgrade()
					}
					throw UTSError("cancelFirmwareUpgrade parameters length error, got " + parameters.size + " parameters")
				} else if (numberEquals(methodId, 27)) {
					if (parameters.size === 0) {
						return offFirmwareUpgrade()
					}
					throw UTSError("offFirmwareUpgrade parameters length error, got " + parameters.size + " parameters")
				} else {
					// Any id other than 0 through 27 ends here. The id is formatted in base 10 in
					// the UTSError message.
					throw UTSError("methodId " + methodId.toString(10) + " not found in module zwsc-ble")
				}
			})
		}
	}
}
