/*
 * Provides Android Bluetooth LE access through module-level state: scanning, GATT connections
 * keyed by device address in gattMap, notification subscription and characteristic writes, adapter
 * on/off listening, and mcumgr firmware upgrade. A connection state machine (connState 0 idle, 1
 * connecting, 2 ready) runs doNativeConnect, a whole-attempt timeout, retries, subscription of
 * every notifyList entry in order, and optional auto-reconnect after a loss, and reports each step
 * to numbered listeners as ZwscConnEvent. Descriptor and characteristic writes share one gattBusy
 * flag and one set of pending callbacks, so only one such request is outstanding at a time. Most
 * results reach callers on the main dispatcher. Permissions are requested in openBluetoothAdapter,
 * and in startFirmwareUpgrade on Android 12 and up.
 */
package uts.sdk.modules.zwscBle

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.content.IntentFilter

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.Uint8Array
import io.dcloud.uts.console
import io.dcloud.uts._uA
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.setTimeout
import io.dcloud.uts.toString
import io.runtime.mcumgr.ble.McuMgrBleTransport
import io.runtime.mcumgr.dfu.FirmwareUpgradeManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.UUID

import uts.sdk.modules.zwscPermission.ZwscPermissionOptions
import uts.sdk.modules.zwscPermission.requestPermissionWithTip

/**
 * Android 蓝牙模块核心：扫描、GATT 连接管理、通知订阅 / 特征写入、
 * 适配器状态监听，以及基于 mcumgr 的固件升级。
 *
 * 对上层的回调（日志、结果、事件、进度）统一通过
 * UTSAndroid.getDispatcher("main") 投递到主线程。
 */

// ------------------------------------------------------------------
// 通知描述符 UUID（所有需要订阅通知的特征一律走同一把 CCCD UUID）
// ------------------------------------------------------------------
val CCCD_UUID = "00002902-0000-1000-8000-00805f9b34fb"

val TARGET_MTU = 512

// ------------------------------------------------------------------
// 全局回调
// ------------------------------------------------------------------
var deviceFoundCallback: ((ZwscBleDevice) -> Unit)? = null
/**
 * Each of these callbacks holds at most one subscriber: the matching on* function replaces it and
 * the off* function clears it.
 */
var valueChangeCallback: ((ZwscCharacteristicChange) -> Unit)? = null
var connectionStateCallback: ((ZwscConnectionStateChange) -> Unit)? = null

// ------------------------------------------------------------------
// 蓝牙适配器 / LE 扫描器
// ------------------------------------------------------------------
var bluetoothAdapter: BluetoothAdapter? = null
/**
 * Re-read from the adapter on every startBluetoothDevicesDiscovery, and used with
 * scanCallbackInstance to stop that scan later.
 */
var leScanner: BluetoothLeScanner? = null
/**
 * Non-null while a scan started here may still be running; a new start stops it before registering
 * a fresh callback.
 */
var scanCallbackInstance: ZwscScanCallback? = null

// ------------------------------------------------------------------
// 已连接 GATT 表：deviceId -> BluetoothGatt
// ------------------------------------------------------------------
val gattMap = Map<String, BluetoothGatt>()

// =====================================================================
// 底层通用小工具函数
// =====================================================================

/**
 * 将回调投递到 uni app 主线程
 */
fun runOnMain(fn: () -> Unit) {
  // The function is queued on the main dispatcher and does not run inline, so a caller returns
  // before its callbacks fire, even on the main thread.
  UTSAndroid.getDispatcher("main").async({ _ ->
    fn()
  }, null)
}

// ----- 调试日志 -----
val BLE_LOG_ENABLED = true

/**
 * The handler receives a level, either "info" or "error", and the message text.
 */
@JvmField
var logHandler: ((String, String) -> Unit)? = null

fun setLogHandler(handler: ((String, String) -> Unit)?) {
  logHandler = handler
}

/**
 * Sends the message to logHandler on the main thread when one is set; otherwise it prints straight
 * to the console with a millisecond timestamp.
 */
fun blog(msg: String) {
  if (!BLE_LOG_ENABLED) return
  val handler = logHandler
  if (handler != null) {
    runOnMain { handler("info", msg) }
  } else {
    console.log("[zwsc-ble][" + Date.now().toString(10) + "] " + msg)
  }
}

/**
 * Same routing as blog, but without the BLE_LOG_ENABLED check, so errors are output whatever that
 * flag holds.
 */
fun blogError(msg: String) {
  val handler = logHandler
  if (handler != null) {
    runOnMain { handler("error", msg) }
  } else {
    console.error("[zwsc-ble][" + Date.now().toString(10) + "] " + msg)
  }
}

/**
 * 统一封装回调
 */
fun dispatchResult(
  cb: ((ZwscBleResult) -> Unit)?,
  complete: ((ZwscBleResult) -> Unit)?,
  res: ZwscBleResult
) {
  // Skips the dispatch when neither callback exists; otherwise cb runs first and complete second,
  // both in one main-thread task.
  if (cb == null && complete == null) return
  runOnMain {
    cb?.invoke(res)
    complete?.invoke(res)
  }
}

// =====================================================================
// GATT 请求队列管理：同一时刻只允许一个进行中的描述符 / 特征写请求。
// gattBusy 为 true 时，写入与通知订阅每隔 GATT_WAIT_INTERVAL 毫秒重试，
// 最多 GATT_WAIT_MAX 次；忙碌标记 2 秒后自动解除
// =====================================================================

var gattBusy = false
/**
 * A value of -1 means no watchdog timer is pending; the same sentinel is used by the connection
 * timers below.
 */
var gattBusyTimer: Number = -1
val GATT_WAIT_INTERVAL: Number = 20
/**
 * With a 20 ms interval, 100 retries give up after roughly 2000 ms, which lines up with the 2 s
 * watchdog in markGattBusy.
 */
val GATT_WAIT_MAX: Number = 100

/**
 * Sets busy and re-arms a 2000 ms watchdog. If no completion calls markGattIdle, the flag still
 * clears, so one lost GATT callback cannot block every later write for good.
 */
fun markGattBusy() {
  gattBusy = true
  if (!numberEquals(gattBusyTimer, -1)) clearTimeout(gattBusyTimer)
  gattBusyTimer = setTimeout({
    gattBusyTimer = -1
    gattBusy = false
  }, 2000)
}

/**
 * Cancels the watchdog before clearing the flag, so a stale timer cannot later clear a busy flag
 * that belongs to a newer request.
 */
fun markGattIdle() {
  if (!numberEquals(gattBusyTimer, -1)) {
    clearTimeout(gattBusyTimer)
    gattBusyTimer = -1
  }
  gattBusy = false
}

/**
 * Drops any pending callbacks without invoking them, so a request in flight at that moment never
 * reports a result.
 */
fun resetGattQueue() {
  markGattIdle()
  pendingWriteSuccess = null
  pendingWriteFail = null
  pendingWriteComplete = null
  pendingDescSuccess = null
  pendingDescFail = null
  pendingDescComplete = null
}

// =====================================================================
// ArrayBuffer ↔ ByteArray 互转
// =====================================================================

fun bytesToArrayBuffer(bytes: ByteArray): ArrayBuffer {
  // Copies the bytes into a fresh Uint8Array of the same length and returns its backing buffer.
  val arr = Uint8Array(bytes.size)
  var i = 0
  while (i < bytes.size) {
    var intVal = bytes[i].toInt()
    // Kotlin bytes are signed; for example byte -1 becomes 255, so the array holds 0..255.
    if (intVal < 0) intVal += 256
    arr.set(i, intVal)
    i++
  }
  return arr.buffer!!
}

/**
 * The reverse of bytesToArrayBuffer. toByte wraps values above 127, for example 200 becomes -56,
 * and bytesToArrayBuffer turns that back into 200.
 */
fun arrayBufferToBytes(buffer: ArrayBuffer): ByteArray {
  val arr = Uint8Array(buffer)
  val len = arr.length.toInt()
  val bytes = ByteArray(len)
  var i = 0
  while (i < len) {
    bytes[i] = arr.get(i).toByte()
    i++
  }
  return bytes
}

/**
 * 获取特征当前值
 */
fun getCharacteristicValue(characteristic: BluetoothGattCharacteristic): ByteArray? {
  // Returns the value cached on the characteristic object, which can be null when nothing has been
  // read or received yet.
  return characteristic.value
}

/**
 * 设置描述符的写入值
 */
fun setDescriptorValue(descriptor: BluetoothGattDescriptor, value: ByteArray) {
  descriptor.value = value
}

/**
 * 写入描述符到远端设备
 */
fun writeGattDescriptor(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor): Boolean {
  // A false return means the request was not started, and callers then undo their busy state at
  // once.
  return gatt.writeDescriptor(descriptor)
}

/**
 * 设置特征的写入值
 */
fun setCharacteristicValue(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
  characteristic.value = value
}

/**
 * 写入特征到远端设备
 */
fun writeGattCharacteristic(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): Boolean {
  // As with descriptors, false means nothing was sent and no completion will arrive.
  return gatt.writeCharacteristic(characteristic)
}

/**
 * 构造“成功”结果
 */
fun ok(errMsg: String): ZwscBleResult {
  // Code 0 marks success; the failure codes used here run from 10000 to 10008.
  return ZwscBleResult(0, errMsg)
}

/**
 * 构造“失败”结果
 */
fun fail(code: Number, errMsg: String): ZwscBleResult {
  return ZwscBleResult(code, errMsg)
}

// =====================================================================
// 对外暴露的公有方法
// =====================================================================

/**
 * 连接生命周期监听：支持多个 listener，状态切换与业务事件统一以 ZwscConnEvent 推送
 */
val connListeners = Map<Number, (ZwscConnEvent) -> Unit>()
/**
 * The seed is incremented before use, so the first id is 1 and ids are not reused while the
 * process lives.
 */
var connListenerSeed: Number = 0

/**
 * An empty id means no target device yet; connectDevice releases the old device only when this is
 * non-empty and differs from the new target.
 */
var connDeviceId: String = ""
var connDeviceName: String = ""
// 0=IDLE, 1=CONNECTING, 2=READY
@JvmField
var connState: Number = 0
/**
 * Counts immediate retries within one connect cycle; connReconnectCount counts auto-reconnect
 * rounds since the last ready or give-up.
 */
var connRetryCount: Number = 0
var connReconnecting = false
/**
 * Set before a deliberate disconnect; handleConnLost reads it once to report the loss as manual
 * and to skip reconnecting.
 */
var connManualDisconnect = false
var connTimeoutTimer: Number = -1
var connReconnectTimer: Number = -1
var connReconnectCount: Number = 0

var cfgConnectTimeout: Number = 10000
/**
 * With the default of 3, the first failure moves the count from 0 to 1 and the second from 1 to 2;
 * at the third, 2 + 1 < 3 is false, so three attempts are made in all.
 */
var cfgConnectRetryMax: Number = 3
var cfgAutoReconnect = true
var cfgReconnectInterval: Number = 3000
/**
 * A negative value means unlimited reconnect rounds, because handleConnLost tests cfgReconnectMax
 * < 0 first.
 */
var cfgReconnectMax: Number = -1
var cfgRequiredServices: UTSArray<String> = UTSArray<String>()
var cfgNotifyList: UTSArray<ZwscNotifyTarget> = UTSArray<ZwscNotifyTarget>()
// 固件升级期间暂存 autoReconnect，offFirmwareUpgrade 时恢复
var cfgAutoReconnectBackup = true

/**
 * 向所有连接监听者广播连接事件
 */
fun emitConnEvent(event: String, manual: Boolean, errMsg: String) {
  // Logging happens even with no listeners, so every transition still reaches the log.
  blog("event=" + event + " state=" + connState.toString(10) + " retry=" + connRetryCount.toString(10) + " reconnect=" + connReconnectCount.toString(10) + " manual=" + manual + " listeners=" + connListeners.size.toString(10) + (if (errMsg.length > 0) " errMsg=" + errMsg else ""))
  if (connListeners.size == 0) return
  // The event captures state and retry count at emit time; listeners see those values even though
  // they run later on the main thread.
  val result = ZwscConnEvent(
    event,
    connDeviceId,
    connDeviceName,
    connState,
    manual,
    connRetryCount,
    errMsg,
  )
  // 先快照到数组再投递：回调里调用 removeConnectionListener 不会破坏遍历
  val snapshot = UTSArray<(ZwscConnEvent) -> Unit>()
  connListeners.forEach { fn: (ZwscConnEvent) -> Unit, _: Number -> snapshot.push(fn) }
  // All listeners run in registration order inside one main-thread task, each receiving the same
  // event object.
  runOnMain {
    var i = 0
    while (i < snapshot.length.toInt()) {
      snapshot[i](result)
      i++
    }
  }
}

/**
 * No event is emitted when the state does not change, so repeated setConnState(0) calls stay
 * silent.
 */
fun setConnState(next: Number) {
  if (numberEquals(connState, next)) return
  connState = next
  emitConnEvent("stateChange", false, "")
}

fun clearConnTimers() {
  if (!numberEquals(connTimeoutTimer, -1)) {
    clearTimeout(connTimeoutTimer)
    connTimeoutTimer = -1
  }
  if (!numberEquals(connReconnectTimer, -1)) {
    clearTimeout(connReconnectTimer)
    connReconnectTimer = -1
  }
}

/**
 * 从表里移除并断开 GATT，300ms 后 close
 */
fun releaseGatt(deviceId: String) {
  // The entry is removed before disconnect, so writes and notify calls made afterward fail with
  // "no connection". close runs 300 ms later on a timer. resetGattQueue also discards pending
  // callbacks, which are global and not tied to a device.
  val gatt = gattMap.get(deviceId)
  blog("releaseGatt deviceId=" + deviceId + " hasGatt=" + (gatt != null))
  if (gatt == null) return
  gattMap.delete(deviceId)
  resetGattQueue()
  gatt.disconnect()
  setTimeout({ gatt.close() }, 300)
}

/**
 * 一次连接尝试失败（超时 / 地址无效 / 发起失败 / 订阅失败等）：
 * 释放 GATT，未达重试上限则重试连接；用尽则回到 IDLE 并发出 connectFailure
 */
fun handleConnectAttemptFailed(errMsg: String) {
  // Retries run immediately with no delay, through doNativeConnect; only auto-reconnects after a
  // lost connection wait for cfgReconnectInterval.
  blog("连接尝试失败: " + errMsg + " retryCount=" + connRetryCount.toString(10) + "/" + cfgConnectRetryMax.toString(10))
  clearConnTimers()
  releaseGatt(connDeviceId)
  if (connRetryCount + 1 < cfgConnectRetryMax) {
    connRetryCount += 1
    blog("准备第 " + connRetryCount.toString(10) + " 次重试连接")
    doNativeConnect()
    return
  }
  blog("重试次数已用尽，放弃连接")
  // Giving up also clears connReconnectCount and connReconnecting, so a failed reconnect cycle
  // ends here with connectFailure and does not schedule another round.
  connRetryCount = 0
  connReconnecting = false
  connReconnectCount = 0
  setConnState(0)
  emitConnEvent("connectFailure", false, errMsg)
}

/**
 * Clearing the timers first stops the connect timeout from firing after the device is ready; all
 * counters restart for the next loss.
 */
fun markConnReady() {
  clearConnTimers()
  connRetryCount = 0
  connReconnecting = false
  connReconnectCount = 0
  setConnState(2)
  emitConnEvent("ready", false, "")
}

/**
 * 按 index 从 0 开始递归订阅 notifyList，全部订阅完成则进入 ready
 */
fun subscribeNotifyAt(index: Number) {
  // An empty notifyList reaches ready immediately. Otherwise each subscription starts only from
  // the previous one's success callback, so entries are subscribed strictly one after another.
  if (index >= cfgNotifyList.length) {
    blog("全部通知订阅完成，共 " + cfgNotifyList.length.toString(10) + " 路")
    markConnReady()
    return
  }
  val target = cfgNotifyList[index.toInt()]
  blog("开始订阅通知 [" + index.toString(10) + "] service=" + target.serviceId + " char=" + target.characteristicId)
  notifyBLECharacteristicValueChange(NotifyOptions(
    deviceId = connDeviceId,
    serviceId = target.serviceId,
    characteristicId = target.characteristicId,
    state = true,
    success = { _: ZwscBleResult ->
      blog("订阅成功 [" + index.toString(10) + "] " + target.characteristicId)
      subscribeNotifyAt(index + 1)
    },
    fail = { res: ZwscBleResult ->
      blog("订阅失败 [" + index.toString(10) + "] " + target.characteristicId + " errMsg=" + res.errMsg)
      handleConnectAttemptFailed("订阅失败: " + target.characteristicId)
    },
  ))
}

/**
 * 服务发现后的下一步：先发 servicesReady，再开始通知订阅
 */
fun onServicesReady() {
  // servicesReady is emitted before any subscription starts, so listeners get it even when a
  // subscription later fails.
  blog("服务发现完成，开始订阅通知，notifyList 数量=" + cfgNotifyList.length.toString(10))
  emitConnEvent("servicesReady", false, "")
  subscribeNotifyAt(0)
}

/**
 * The timeout covers connecting, service discovery and every subscription until state 2 is
 * reached; after ready the state check makes a late firing do nothing.
 */
fun startConnectTimeout() {
  if (!numberEquals(connTimeoutTimer, -1)) clearTimeout(connTimeoutTimer)
  blog("启动连接超时计时 " + cfgConnectTimeout.toString(10) + "ms")
  connTimeoutTimer = setTimeout({
    connTimeoutTimer = -1
    if (!numberEquals(connState, 2)) {
      blog("连接超时触发，当前 state=" + connState.toString(10))
      handleConnectAttemptFailed("连接超时")
    }
  }, cfgConnectTimeout)
}

// ----- 连接核心流程 -----

/**
 * 发起一次原生 connectGatt。
 * 地址无效 / 连接未发起走 handleConnectAttemptFailed；
 * 适配器不可用则直接回到 IDLE 并发出 connectFailure。
 */
fun doNativeConnect() {
  blog("doNativeConnect deviceId=" + connDeviceId + " name=" + connDeviceName)
  val adapter = getAdapter()
  // With the adapter missing or off, the cycle ends at once without using a retry;
  // connReconnectCount is left as it is.
  if (adapter == null || !adapter.isEnabled) {
    blog("适配器不可用: adapterNull=" + (adapter == null))
    clearConnTimers()
    connRetryCount = 0
    connReconnecting = false
    setConnState(0)
    emitConnEvent("connectFailure", false, "蓝牙不可用或未开启")
    return
  }
  // CONNECTING and willConnect are emitted before the address is checked, so even an invalid
  // address shows a connecting step before the failure.
  setConnState(1)
  emitConnEvent("willConnect", false, "")
  var device: BluetoothDevice? = null
  try {
    device = adapter.getRemoteDevice(connDeviceId)
  } catch (e: Exception) {
    blog("getRemoteDevice 异常: " + e.message)
  }
  if (device == null) {
    handleConnectAttemptFailed("设备地址无效")
    return
  }
  // The timer starts before connectGatt, so an attempt whose callbacks never arrive is still ended
  // by the timeout.
  startConnectTimeout()
  val appContext = UTSAndroid.getAppContext()
  blog("调用 connectGatt ...")
  // autoConnect is false, asking for a direct connection; every connection shares the single
  // gattCallbackInstance.
  val gatt = device.connectGatt(appContext, false, gattCallbackInstance)
  blog("connectGatt 返回 " + (if (gatt == null) "null" else "非空，等待 onConnectionStateChange"))
  if (gatt == null) {
    // 连接未发起：没有 onConnectionStateChange 回调，必须主动推进
    handleConnectAttemptFailed("发起连接失败")
  }
}

/**
 * Each scheduled round adds one to connReconnectCount before the delay. With cfgReconnectMax 2,
 * handleConnLost schedules rounds at counts 0 and 1 and stops at 2.
 */
fun scheduleReconnect() {
  if (!numberEquals(connReconnectTimer, -1)) clearTimeout(connReconnectTimer)
  connReconnecting = true
  connReconnectCount += 1
  blog("调度自动重连，第 " + connReconnectCount.toString(10) + " 次，延迟 " + cfgReconnectInterval.toString(10) + "ms")
  emitConnEvent("reconnecting", false, "")
  connReconnectTimer = setTimeout({
    connReconnectTimer = -1
    doNativeConnect()
  }, cfgReconnectInterval)
}

/**
 * 连接成功后意外断开 或 主动断开收尾
 * - 主动断开：不重连、定格 IDLE，计数清零
 * - 意外断开：按 autoReconnect + reconnectMax 决定是否重连
 */
fun handleConnLost() {
  // The flag is read and then cleared, so it applies to exactly one loss and a later unexpected
  // loss is not treated as manual.
  val manual = connManualDisconnect
  blog("handleConnLost manual=" + manual + " autoReconnect=" + cfgAutoReconnect)
  connManualDisconnect = false
  clearConnTimers()
  resetGattQueue()
  setConnState(0)
  emitConnEvent("disconnected", manual, "")
  if (manual) {
    connRetryCount = 0
    connReconnecting = false
    connReconnectCount = 0
    return
  }
  connRetryCount = 0
  // Example: with reconnectMax -1, reconnecting never stops; with 3, it continues while
  // connReconnectCount is 0, 1 or 2. Auto-reconnect must also be on.
  if (cfgAutoReconnect && (cfgReconnectMax < 0 || connReconnectCount < cfgReconnectMax)) {
    scheduleReconnect()
  } else {
    connReconnecting = false
  }
}

// =====================================================================
// 公开连接 API
// =====================================================================

fun setConnectConfig(config: ZwscConnectConfig) {
  // Only non-null fields override. The others keep their previous values, which carry across later
  // connectDevice calls.
  if (config.connectTimeout != null) cfgConnectTimeout = config.connectTimeout!!
  if (config.connectRetryMax != null) cfgConnectRetryMax = config.connectRetryMax!!
  if (config.autoReconnect != null) cfgAutoReconnect = config.autoReconnect!!
  if (config.reconnectInterval != null) cfgReconnectInterval = config.reconnectInterval!!
  if (config.reconnectMax != null) cfgReconnectMax = config.reconnectMax!!
  if (config.requiredServices != null) cfgRequiredServices = config.requiredServices!!
  if (config.notifyList != null) cfgNotifyList = config.notifyList!!
}

fun connectDevice(options: ZwscConnectDeviceOptions) {
  blog("====== connectDevice 调用 deviceId=" + options.deviceId + " 当前 connDeviceId=" + connDeviceId + " state=" + connState.toString(10) + " ======")
  if (options.config != null) setConnectConfig(options.config!!)
  blog("配置 timeout=" + cfgConnectTimeout.toString(10) + " retryMax=" + cfgConnectRetryMax.toString(10) + " requiredServices=" + cfgRequiredServices.length.toString(10) + " notifyList=" + cfgNotifyList.length.toString(10))
  // 同一设备已经在工作态：不重复连接；已 ready 时重发一次 ready 事件
  if (options.deviceId == connDeviceId && !numberEquals(connState, 0)) {
    blog("同一设备且非空闲状态，跳过本次连接（state=" + connState.toString(10) + "）")
    if (numberEquals(connState, 2)) emitConnEvent("ready", false, "")
    return
  }
  // Switching devices releases the old GATT and sets connState straight to 0, so no stateChange
  // event is sent for the old device.
  if (connDeviceId.length > 0 && options.deviceId != connDeviceId) {
    blog("目标设备变更，先释放旧设备 " + connDeviceId)
    clearConnTimers()
    connManualDisconnect = true
    releaseGatt(connDeviceId)
    connManualDisconnect = false
    connState = 0
  }
  connDeviceId = options.deviceId
  connDeviceName = options.name ?: ""
  connRetryCount = 0
  connReconnecting = false
  connReconnectCount = 0
  connManualDisconnect = false
  // A reconnect scheduled for this same device is dropped: this call connects now.
  clearConnTimers()
  // Counters and timers are cleared first, so this connect starts a fresh cycle with a full retry
  // budget.
  doNativeConnect()
}

/**
 * Marks the disconnect as manual before releasing the GATT, so the loss is reported with manual
 * true and no reconnect is scheduled.
 */
fun disconnectDevice(options: ConnectionOptions) {
  blog("disconnectDevice deviceId=" + options.deviceId)
  clearConnTimers()
  connManualDisconnect = true
  connReconnecting = false
  connReconnectCount = 0
  connRetryCount = 0
  val gatt = gattMap.get(options.deviceId)
  if (gatt != null) {
    releaseGatt(options.deviceId)
    connectionStateCallback?.invoke(ZwscConnectionStateChange(options.deviceId, false))
  }
  // 当前没有活连接时也要推出 disconnected 事件，让状态机收尾
  if (gatt == null && options.deviceId == connDeviceId) {
    handleConnLost()
  }
  val result = ok("disconnectDevice:ok")
  // Unlike dispatchResult, success and complete run synchronously on the caller's thread.
  options.success?.invoke(result)
  options.complete?.invoke(result)
}

/**
 * Returns the id that removeConnectionListener needs; removing an unknown id does nothing.
 */
fun addConnectionListener(listener: (ZwscConnEvent) -> Unit): Number {
  connListenerSeed += 1
  connListeners.set(connListenerSeed, listener)
  return connListenerSeed
}

fun removeConnectionListener(listenerId: Number) {
  connListeners.delete(listenerId)
}

fun getConnSnapshot(): ZwscConnSnapshot {
  return ZwscConnSnapshot(
    connDeviceId,
    connDeviceName,
    connState,
    connReconnecting,
  )
}

// ------------------------------------------------------------------
// 蓝牙适配器状态监听：注册 listener 时立即推送一次当前状态
// ------------------------------------------------------------------

var bleScanning = false

val adapterListeners = Map<Number, (ZwscAdapterState) -> Unit>()
var adapterListenerSeed: Number = 0
var adapterReceiver: ZwscAdapterStateReceiver? = null

/**
 * The new listener alone receives the current state once, queued on the main thread, so it arrives
 * after this id is returned.
 */
fun addAdapterStateListener(listener: (ZwscAdapterState) -> Unit): Number {
  ensureAdapterReceiver()
  adapterListenerSeed += 1
  adapterListeners.set(adapterListenerSeed, listener)
  val state = readAdapterState()
  runOnMain { listener(state) }
  return adapterListenerSeed
}

fun removeAdapterStateListener(listenerId: Number) {
  adapterListeners.delete(listenerId)
}

fun getAdapterState(): ZwscAdapterState {
  return readAdapterState()
}

/**
 * 读当前蓝牙适配器（注意：这里只是拿句柄，不要用它推导"可用"）
 */
fun getAdapter(): BluetoothAdapter? {
  // The adapter is cached after the first lookup; with no app context nothing is cached, and the
  // next call tries again.
  if (bluetoothAdapter !== null) return bluetoothAdapter
  val appContext = UTSAndroid.getAppContext()
  if (appContext === null) return null
  bluetoothAdapter = (appContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).getAdapter()
  return bluetoothAdapter
}

/**
 * 读当前适配器快照：enabled = 系统蓝牙开关状态是否开启；discovering = 扫描中且系统开启
 */
fun readAdapterState(): ZwscAdapterState {
  val adapter: BluetoothAdapter? = getAdapter()
  // discovering is true only while the adapter is on, so a scan flag left set after Bluetooth is
  // turned off still reads false.
  val enabled = adapter != null && adapter.isEnabled()
  val discovering = enabled && bleScanning
  return ZwscAdapterState(enabled, discovering)
}

/**
 * 向全部 listener 广播当前适配器状态（无 listener 时直接返回）
 */
fun emitAdapterState() {
  // One state snapshot is read once and handed to every listener in the same main-thread task.
  if (adapterListeners.size == 0) return
  val snapshot = readAdapterState()
  val listeners = UTSArray<(ZwscAdapterState) -> Unit>()
  adapterListeners.forEach { fn: (ZwscAdapterState) -> Unit, _: Number -> listeners.push(fn) }
  runOnMain {
    var i: Number = 0
    while (i < listeners.length) {
      listeners[i](snapshot)
      i += 1
    }
  }
}

/**
 * 惰性挂上系统广播，第一次有人订阅时才注册
 */
fun ensureAdapterReceiver() {
  // The receiver is registered at most once per process; with no context it stays null, so a later
  // subscriber tries again.
  if (adapterReceiver !== null) return
  val ctx = UTSAndroid.getAppContext() ?: return
  val receiver = ZwscAdapterStateReceiver()
  adapterReceiver = receiver
  ctx.registerReceiver(
    receiver,
    IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
  )
  blog("已注册蓝牙开关状态广播接收器")
}

// =====================================================================
// 公开 API 实现
// =====================================================================

fun openBluetoothAdapter(options: OpenAdapterOptions) {
  val activity = UTSAndroid.getUniActivity()
  blog("openBluetoothAdapter SDK_INT=" + android.os.Build.VERSION.SDK_INT + " activityNull=" + (activity == null))
  // 权限请求统一在此处完成，后续扫描 / 连接不再重复检查权限
  val perms = UTSArray<String>()
  // Android 12 and later use the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions; earlier
  // versions need fine location to get scan results.
  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
    perms.push("android.permission.BLUETOOTH_SCAN")
    perms.push("android.permission.BLUETOOTH_CONNECT")
  } else {
    perms.push("android.permission.ACCESS_FINE_LOCATION")
  }
  // Without an activity no permission prompt is possible, so the adapter check runs directly.
  if (activity != null) {
    requestPermissionWithTip(ZwscPermissionOptions(
      perms,
      "蓝牙权限",
      "用于扫描并连接附近的蓝牙设备，需要使用蓝牙及相关权限",
      { _: UTSArray<String> ->
        blog("蓝牙权限已授予")
        finishOpenAdapter(options)
      },
      { doNotAsk: Boolean, _: UTSArray<String> ->
        blog("蓝牙权限被拒绝 doNotAsk=" + doNotAsk)
        // A denial reuses code 10001, the same code finishOpenAdapter gives when Bluetooth is off.
        val res = fail(10001, "蓝牙权限未授予")
        options.fail?.invoke(res)
        options.complete?.invoke(res)
      },
    ))
    return
  }
  finishOpenAdapter(options)
}

/**
 * 权限已到位后，再检查一次系统蓝牙开关并返回最终结果
 */
fun finishOpenAdapter(options: OpenAdapterOptions) {
  val adapter = getAdapter()
  blog("finishOpenAdapter adapterNull=" + (adapter == null) + " enabled=" + (adapter?.isEnabled ?: "-"))
  if (adapter == null || !adapter.isEnabled) {
    val res = fail(10001, "蓝牙不可用或未开启")
    options.fail?.invoke(res)
    options.complete?.invoke(res)
    return
  }
  val res = ok("openBluetoothAdapter:ok")
  options.success?.invoke(res)
  options.complete?.invoke(res)
}

/**
 * Stops discovery only; connections in gattMap and the connection state machine are left as they
 * are.
 */
fun closeBluetoothAdapter(options: OpenAdapterOptions) {
  stopBluetoothDevicesDiscovery(OpenAdapterOptions())
  val res = ok("closeBluetoothAdapter:ok")
  options.success?.invoke(res)
  options.complete?.invoke(res)
}

fun startBluetoothDevicesDiscovery(options: StartDiscoveryOptions) {
  val adapter = getAdapter()
  if (adapter == null) {
    val res = fail(10000, "not init")
    options.fail?.invoke(res)
    options.complete?.invoke(res)
    return
  }
  // The scanner is null while Bluetooth is off, which this function reports as "not available".
  leScanner = adapter.getBluetoothLeScanner()
  val scanner = leScanner
  if (scanner == null) {
    val res = fail(10001, "not available")
    options.fail?.invoke(res)
    options.complete?.invoke(res)
    return
  }
  // 防重复启动：清理旧扫描
  val old = scanCallbackInstance
  // Any previous scan is stopped before a new one starts, so only one scan callback is active at a
  // time.
  if (old != null) {
    scanner.stopScan(old)
    scanCallbackInstance = null
  }
  val callback = ZwscScanCallback()
  scanCallbackInstance = callback
  // No filters or settings are passed, so every nearby advertisement is reported.
  scanner.startScan(callback)
  bleScanning = true
  emitAdapterState()
  blog("startBluetoothDevicesDiscovery 已启动扫描")
  val res = ok("startBluetoothDevicesDiscovery:ok")
  options.success?.invoke(res)
  options.complete?.invoke(res)
}

/**
 * stopScan is called only while the adapter is on. The callback and scanning flag are always
 * cleared, and listeners are notified only when the flag changed.
 */
fun stopBluetoothDevicesDiscovery(options: OpenAdapterOptions) {
  val adapter = getAdapter()
  if (adapter != null && adapter.isEnabled) {
    val scanner = leScanner
    val callback = scanCallbackInstance
    if (scanner != null && callback != null) {
      scanner.stopScan(callback)
    }
  }
  scanCallbackInstance = null
  if (bleScanning) {
    bleScanning = false
    emitAdapterState()
  }
  val res = ok("stopBluetoothDevicesDiscovery:ok")
  options.success?.invoke(res)
  options.complete?.invoke(res)
}

fun onBluetoothDeviceFound(callback: (ZwscBleDevice) -> Unit) {
  deviceFoundCallback = callback
}

fun offBluetoothDeviceFound() {
  deviceFoundCallback = null
}

/**
 * Lists only devices present in gattMap, with the third field fixed at 0; success and complete run
 * synchronously.
 */
fun getConnectedBluetoothDevices(options: GetConnectedDevicesOptions) {
  val list = UTSArray<ZwscBleDevice>()
  gattMap.forEach { gatt: BluetoothGatt, key: String ->
    val name = gatt.device.name ?: ""
    list.push(ZwscBleDevice(key, name, 0))
  }
  val res = ZwscConnectedDevicesResult(0, "ok", list)
  options.success?.invoke(res)
  options.complete?.invoke(res)
}

/**
 * Separate from the connectDevice state machine: there is no timeout, retry or ZwscConnEvent.
 * Success means connectGatt returned a handle, not that the link is up.
 */
fun createBLEConnection(options: ConnectionOptions) {
  val adapter = getAdapter()
  if (adapter == null) {
    val res = fail(10000, "not init")
    options.fail?.invoke(res)
    options.complete?.invoke(res)
    return
  }
  // A device already in gattMap is reported as success without starting another connection.
  if (gattMap.get(options.deviceId) != null) {
    val res = ok("already connect")
    options.success?.invoke(res)
    options.complete?.invoke(res)
    return
  }
  val appContext = UTSAndroid.getAppContext()
  // A malformed address makes getRemoteDevice throw; it ends as "connection fail".
  val device = try { adapter.getRemoteDevice(options.deviceId) } catch (e: Exception) { null }
  val gatt = device?.connectGatt(appContext, false, gattCallbackInstance)
  if (gatt == null) {
    val res = fail(10003, "connection fail")
    options.fail?.invoke(res)
    options.complete?.invoke(res)
    return
  }
  val res = ok("createBLEConnection:ok")
  options.success?.invoke(res)
  options.complete?.invoke(res)
}

/**
 * Unlike releaseGatt, this leaves connState and the pending GATT queue alone; the state callback
 * fires synchronously, but only when a GATT existed.
 */
fun closeBLEConnection(options: ConnectionOptions) {
  val gatt = gattMap.get(options.deviceId)
  if (gatt != null) {
    gatt.disconnect()
    setTimeout({ gatt.close() }, 300)
    gattMap.delete(options.deviceId)
    // 主动断开时也立刻推送状态变更
    connectionStateCallback?.invoke(ZwscConnectionStateChange(options.deviceId, false))
  }
  val res = ok("closeBLEConnection:ok")
  options.success?.invoke(res)
  options.complete?.invoke(res)
}

/**
 * UUID.fromString throws IllegalArgumentException for a malformed id, and the exception reaches
 * the caller.
 */
fun findCharacteristic(
  gatt: BluetoothGatt,
  serviceId: String,
  characteristicId: String
): BluetoothGattCharacteristic? {
  val service: BluetoothGattService? = gatt.getService(UUID.fromString(serviceId))
  if (service == null) return null
  return service.getCharacteristic(UUID.fromString(characteristicId))
}

// 待接收的 notify 描述符写入回调（用于异步完成后 fire success/fail）
var pendingDescSuccess: ((ZwscBleResult) -> Unit)? = null
/**
 * These slots hold one request at a time; callers fill them only after gattBusy is clear, and
 * clear them again when a write fails to start.
 */
var pendingDescFail: ((ZwscBleResult) -> Unit)? = null
var pendingDescComplete: ((ZwscBleResult) -> Unit)? = null

var pendingWriteSuccess: ((ZwscBleResult) -> Unit)? = null
var pendingWriteFail: ((ZwscBleResult) -> Unit)? = null
var pendingWriteComplete: ((ZwscBleResult) -> Unit)? = null

fun notifyBLECharacteristicValueChange(options: NotifyOptions) {
  notifyWithRetry(options, 0)
}

/**
 * waited counts polls of gattBusy. After 100 polls 20 ms apart, about 2 s, the request fails with
 * 10008 and nothing is written.
 */
fun notifyWithRetry(options: NotifyOptions, waited: Number) {
  if (gattBusy) {
    if (waited >= GATT_WAIT_MAX) {
      blog("notify 等待 GATT 空闲超时，char=" + options.characteristicId)
      dispatchResult(options.fail, options.complete, fail(10008, "gatt busy"))
      return
    }
    setTimeout({ notifyWithRetry(options, waited + 1) }, GATT_WAIT_INTERVAL)
    return
  }
  val gatt = gattMap.get(options.deviceId)
  if (gatt == null) {
    blog("notify 无 GATT 句柄，deviceId=" + options.deviceId)
    dispatchResult(options.fail, options.complete, fail(10006, "no connection"))
    return
  }
  val characteristic: BluetoothGattCharacteristic? = findCharacteristic(gatt, options.serviceId, options.characteristicId)
  if (characteristic == null) {
    blog("notify 未找到特征 service=" + options.serviceId + " char=" + options.characteristicId)
    dispatchResult(options.fail, options.complete, fail(10005, "no characteristic"))
    return
  }
  // This enables delivery on the phone side only; the descriptor write below tells the device
  // itself to start or stop sending.
  gatt.setCharacteristicNotification(characteristic, options.state)
  val desc: BluetoothGattDescriptor? = characteristic.getDescriptor(UUID.fromString(CCCD_UUID))
  // A characteristic without the descriptor is treated as subscribed after the local step alone.
  if (desc == null) {
    blog("notify 特征无 CCCD，直接视为成功 char=" + options.characteristicId)
    dispatchResult(options.success, options.complete, ok("notifyBLECharacteristicValueChange:ok"))
    return
  }
  if (options.state) {
    setDescriptorValue(desc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
  } else {
    setDescriptorValue(desc, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
  }
  // Callbacks are stored and busy is marked before the write starts, so a completion that arrives
  // quickly still finds them.
  pendingDescSuccess = options.success
  pendingDescFail = options.fail
  pendingDescComplete = options.complete
  markGattBusy()
  val started = writeGattDescriptor(gatt, desc)
  blog("writeDescriptor started=" + started + " char=" + options.characteristicId)
  // When the write cannot start, no completion will come, so the slots and busy flag are undone
  // here and the caller is failed.
  if (!started) {
    pendingDescSuccess = null
    pendingDescFail = null
    pendingDescComplete = null
    markGattIdle()
    dispatchResult(options.fail, options.complete, fail(10008, "descriptor write not started"))
  }
}

fun writeBLECharacteristicValue(options: WriteOptions) {
  writeWithRetry(options, 0)
}

/**
 * Goes through the same busy gate and retry budget as notifyWithRetry, so writes and subscriptions
 * never overlap.
 */
fun writeWithRetry(options: WriteOptions, waited: Number) {
  if (gattBusy) {
    if (waited >= GATT_WAIT_MAX) {
      dispatchResult(options.fail, options.complete, fail(10008, "gatt busy"))
      return
    }
    setTimeout({ writeWithRetry(options, waited + 1) }, GATT_WAIT_INTERVAL)
    return
  }
  val gatt = gattMap.get(options.deviceId)
  if (gatt == null) {
    dispatchResult(options.fail, options.complete, fail(10006, "no connection"))
    return
  }
  val characteristic: BluetoothGattCharacteristic? = findCharacteristic(gatt, options.serviceId, options.characteristicId)
  if (characteristic == null) {
    dispatchResult(options.fail, options.complete, fail(10005, "no characteristic"))
    return
  }
  // Only the exact string "write" asks for an acknowledged write; any other value, including an
  // empty one, writes without response.
  if (options.writeType == "write") {
    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
  } else {
    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
  }
  setCharacteristicValue(characteristic, arrayBufferToBytes(options.value))
  pendingWriteSuccess = options.success
  pendingWriteFail = options.fail
  pendingWriteComplete = options.complete
  markGattBusy()
  // A false return means nothing was queued, so the pending slots and busy flag are rolled back
  // before reporting 10008.
  val writeResult = writeGattCharacteristic(gatt, characteristic)
  if (!writeResult) {
    pendingWriteSuccess = null
    pendingWriteFail = null
    pendingWriteComplete = null
    markGattIdle()
    dispatchResult(options.fail, options.complete, fail(10008, "system error"))
  }
}

fun onBLECharacteristicValueChange(callback: (ZwscCharacteristicChange) -> Unit) {
  valueChangeCallback = callback
}

fun offBLECharacteristicValueChange() {
  valueChangeCallback = null
}

/**
 * Single subscriber, also invoked directly by disconnectDevice and closeBLEConnection when a GATT
 * existed.
 */
fun onBLEConnectionStateChange(callback: (ZwscConnectionStateChange) -> Unit) {
  connectionStateCallback = callback
}

fun offBLEConnectionStateChange() {
  connectionStateCallback = null
}

// ------------------------------------------------------------------
// 全局单例 BluetoothGattCallback
// ------------------------------------------------------------------
val gattCallbackInstance = ZwscGattCallback()

// ===============================
// OTA 固件升级（基于 io.runtime.mcumgr FirmwareUpgradeManager）
// ===============================

// DFU 进度节流状态
var dfuLastEmitAt: Number = 0
var dfuUploadStartAt: Number = 0
var dfuUploadStartBytes: Number = 0
/**
 * Minimum time in milliseconds between progress events; startFirmwareUpgrade sets it from options,
 * 200 by default.
 */
var dfuProgressInterval: Number = 200

/**
 * 模块级 DFU 单例：持有当前 DFU 管理器与 transport
 */
var dfuTransport: McuMgrBleTransport? = null

/**
 * Non-null while an upgrade is running; startFirmwareUpgrade refuses to start a second one while
 * this is set.
 */
var dfuManager: FirmwareUpgradeManager? = null

var dfuImageSize: Number = 0

var dfuState: String = "NONE"

/**
 * -1 cannot equal any real percentage, so the first reported percent always counts as a change.
 */
var dfuLastPercent: Number = -1

fun emitDfuProgress(
  event: String,
  state: String,
  bytesSent: Number,
  imageSize: Number,
  percent: Number,
  speed: Number,
  remainingTime: Number,
  errMsg: String,
) {
  // Does nothing without a callback; the callback is captured now, so clearing it later does not
  // stop an event already queued.
  val cb = dfuProgressCallback ?: return
  val res = ZwscDfuProgress(
    event,
    state,
    bytesSent,
    imageSize,
    percent,
    speed,
    remainingTime,
    errMsg,
  )
  runOnMain {
    cb.invoke(res)
  }
}

/**
 * 进度状态重置辅助
 */
fun resetDfuProgressState() {
  dfuState = "NONE"
  dfuLastPercent = -1
  dfuLastEmitAt = 0
  dfuUploadStartAt = 0
  dfuUploadStartBytes = 0
}

/**
 * Releases the transport and drops the manager reference without cancelling it, then resets size
 * and progress state.
 */
fun releaseDfu() {
  dfuTransport?.release()
  dfuManager = null
  dfuTransport = null
  dfuImageSize = 0
  resetDfuProgressState()
}

/**
 * 读本地文件：先经 convert2AbsFullPath 转为绝对路径，再去掉 file:// 前缀
 */
fun readFileBytes(path: String): ByteArray? {
  var p = path
  val abs = UTSAndroid.convert2AbsFullPath(path)
  if (abs != null && abs.length > 0) p = abs
  val localPath = if (p.startsWith("file://")) p.substring(7) else p
  val f = File(localPath)
  // A missing path or a directory returns null, which startFirmwareUpgrade reports as a file read
  // failure.
  if (!f.exists() || !f.isFile) return null
  var fis: FileInputStream? = null
  try {
    fis = FileInputStream(f)
    val bos = ByteArrayOutputStream()
    val chunk = ByteArray(8192)
    var n = fis.read(chunk)
    // read returns -1 at end of stream, so the loop stops there; a read of 0 bytes would also end
    // it.
    while (n > 0) {
      bos.write(chunk, 0, n)
      n = fis.read(chunk)
    }
    return bos.toByteArray()
  } catch (e: UTSError) {
    blogError("readFileBytes fail: " + e.message)
    return null
  } finally {
    try { fis?.close() } catch (_: UTSError) {}
  }
}

/**
 * 内部：权限满足后真正创建 transport + manager 并启动升级
 */
fun finishStartFirmwareUpgrade(
  options: StartFirmwareUpgradeOptions,
  device: BluetoothDevice,
  bytes: ByteArray,
) {
  val appContext = UTSAndroid.getAppContext()
  if (appContext === null) {
    emitDfuProgress("failed", "NONE", 0, dfuImageSize, 0, 0, 0, "上下文不可用")
    releaseDfu()
    return
  }
  // Throttling counters are cleared before the manager starts, so a new upgrade does not inherit
  // timing from the last one.
  resetDfuProgressState()
  try {
    dfuTransport = McuMgrBleTransport(appContext, device)
    val manager = FirmwareUpgradeManager(dfuTransport!!, ZwscDfuCallback())
    // estimatedSwapTime 未配置时默认 30000
    manager.setEstimatedSwapTime((options.estimatedSwapTime ?: 30000).toInt())
    // 同时在途的上传包数量
    manager.setWindowUploadCapacity(1)
    // TEST_AND_CONFIRM：先以测试方式启动新固件，确认后才永久生效
    manager.setMode(FirmwareUpgradeManager.Mode.TEST_AND_CONFIRM)
    dfuManager = manager
    // Sets dfuManager before start, so a second startFirmwareUpgrade called during this upgrade is
    // rejected.
    manager.start(bytes)
  } catch (e: UTSError) {
    blogError("startFirmwareUpgrade fail: " + e.message)
    emitDfuProgress("failed", "NONE", 0, dfuImageSize, 0, 0, 0, "启动固件升级失败")
    releaseDfu()
  }
}

var dfuProgressCallback: ((ZwscDfuProgress) -> Unit)? = null

fun startFirmwareUpgrade(options: StartFirmwareUpgradeOptions) {
  // This check runs before the callback is replaced, so the "already running" failure goes to the
  // previous caller's callback.
  if (dfuManager !== null) {
    emitDfuProgress("failed", dfuState, 0, dfuImageSize, 0, 0, 0, "固件升级正在进行中")
    return
  }
  dfuProgressCallback = options.onProgress
  dfuProgressInterval = options.progressInterval ?: 200
  val adapter = getAdapter()
  if (adapter === null || !adapter.isEnabled()) {
    emitDfuProgress("failed", "NONE", 0, 0, 0, 0, 0, "蓝牙不可用或未开启")
    return
  }
  var device: BluetoothDevice? = null
  try {
    device = adapter.getRemoteDevice(options.deviceId)
  } catch (e: Exception) {
    device = null
  }
  if (device == null) {
    emitDfuProgress("failed", "NONE", 0, 0, 0, 0, 0, "设备地址无效")
    return
  }
  // 读本地固件文件转为字节
  val bytes = readFileBytes(options.filePath)
  if (bytes === null || bytes.size == 0) {
    emitDfuProgress("failed", "NONE", 0, 0, 0, 0, 0, "固件文件读取失败")
    return
  }
  // Stored before permission and start, so later failure events carry the image size.
  dfuImageSize = bytes.size
  // 升级期间关闭自动重连，并释放已有 GATT 连接
  cfgAutoReconnectBackup = cfgAutoReconnect
  cfgAutoReconnect = false
  clearConnTimers()
  val gatt = gattMap.get(options.deviceId)
  // The old GATT is dropped directly, without resetGattQueue or any change to connState.
  if (gatt != null) {
    gatt.disconnect()
    gattMap.delete(options.deviceId)
    setTimeout({ gatt.close() }, 300)
  }
  // 释放过旧连接时等待蓝牙释放
  val delay = if (gatt != null) 500 else 0
  // Android 12+：先请求 BLUETOOTH_CONNECT 权限；被拒绝直接 failed。
  if (UTSAndroid.getUniActivity() !== null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
    requestPermissionWithTip(ZwscPermissionOptions(
      _uA("android.permission.BLUETOOTH_CONNECT"),
      "蓝牙权限",
      "用于连接智能检测工装并写入固件，需要使用蓝牙权限",
      { _: UTSArray<String> ->
        setTimeout({ finishStartFirmwareUpgrade(options, device!!, bytes) }, delay)
      },
      { _: Boolean, _: UTSArray<String> ->
        emitDfuProgress("failed", "NONE", 0, dfuImageSize, 0, 0, 0, "缺少蓝牙权限")
        // A denial releases the DFU state, but auto-reconnect remains disabled.
        releaseDfu()
      },
    ))
  } else {
    setTimeout({ finishStartFirmwareUpgrade(options, device!!, bytes) }, delay)
  }
}

/**
 * Does nothing when no upgrade is running.
 */
fun cancelFirmwareUpgrade() {
  dfuManager?.cancel()
}

/**
 * Clears the progress callback and restores the auto-reconnect value saved by the last
 * startFirmwareUpgrade.
 */
fun offFirmwareUpgrade() {
  dfuProgressCallback = null
  cfgAutoReconnect = cfgAutoReconnectBackup
}
