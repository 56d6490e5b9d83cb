/*
 * Turns mcumgr firmware-upgrade callbacks into progress events through emitDfuProgress, using DFU
 * state shared at module level (dfuState, dfuImageSize, dfuLastPercent, dfuUploadStartAt,
 * dfuUploadStartBytes, dfuLastEmitAt). Upgrade start resets that state, and each state change
 * records the new state name. Upload progress works out percent, speed and remaining time and
 * holds back repeated emits. Completion, failure and cancel each emit one last event and then call
 * releaseDfu.
 */
package uts.sdk.modules.zwscBle

import io.dcloud.uts.Date
import io.dcloud.uts.Math
import io.dcloud.uts.compareTo
import io.dcloud.uts.div
import io.dcloud.uts.minus
import io.dcloud.uts.numberEquals
import io.dcloud.uts.times
import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback
import io.runtime.mcumgr.dfu.FirmwareUpgradeController
import io.runtime.mcumgr.dfu.FirmwareUpgradeManager
import io.runtime.mcumgr.exception.McuMgrException

class ZwscDfuCallback : FirmwareUpgradeCallback {
    override fun onUpgradeStarted(controller: FirmwareUpgradeController) {
        resetDfuProgressState()
        emitDfuProgress("started", "NONE", 0, dfuImageSize, 0, 0, 0, "")
    }

    override fun onStateChanged(
        prevState: FirmwareUpgradeManager.State,
        newState: FirmwareUpgradeManager.State
    ) {
        dfuState = newState.name
        // Entering UPLOAD clears the start markers, so the first progress callback of this phase
        // sets a new baseline for speed.
        if (dfuState == "UPLOAD") {
            dfuUploadStartAt = 0
            dfuUploadStartBytes = 0
        }
        // A negative dfuLastPercent is reported as 0.
        val pct = if (dfuLastPercent < 0) 0 else dfuLastPercent
        emitDfuProgress("stateChanged", dfuState, 0, dfuImageSize, pct, 0, 0, "")
    }

    override fun onUpgradeCompleted() {
        emitDfuProgress("completed", dfuState, dfuImageSize, dfuImageSize, 100, 0, 0, "")
        releaseDfu()
    }

    override fun onUpgradeFailed(state: FirmwareUpgradeManager.State, e: McuMgrException) {
        val stateName = state.name
        val errMsg = stateName + ": " + (e.message ?: "unknown")
        val pct = if (dfuLastPercent < 0) 0 else dfuLastPercent
        emitDfuProgress("failed", stateName, 0, dfuImageSize, pct, 0, 0, errMsg)
        releaseDfu()
    }

    override fun onUpgradeCanceled(state: FirmwareUpgradeManager.State) {
        val stateName = state.name
        val pct = if (dfuLastPercent < 0) 0 else dfuLastPercent
        emitDfuProgress("canceled", stateName, 0, dfuImageSize, pct, 0, 0, "")
        releaseDfu()
    }

    override fun onUploadProgressChanged(bytesSent: Int, imageSize: Int, timestamp: Long) {
        if (imageSize <= 0) return
        // Example: 51200 of 204800 bytes gives floor(5120000 / 204800) = 25.
        var percent = Math.floor((bytesSent * 100) / imageSize)
        if (percent < 0) percent = 0
        if (percent > 100) percent = 100

        val now = Date.now()
        // 首次回调：记录上传起点
        val isFirst = numberEquals(dfuUploadStartAt, 0)
        if (isFirst) {
            dfuUploadStartAt = now
            dfuUploadStartBytes = bytesSent
        }
        // Emits on the first callback, at 100%, whenever the whole percent changes, or once
        // dfuProgressInterval has passed since the last emit. Any other callback is dropped
        // without updating state.
        val shouldEmit = isFirst || numberEquals(percent, 100) || !numberEquals(percent, dfuLastPercent) || now - dfuLastEmitAt >= dfuProgressInterval
        if (!shouldEmit) return

        val delta = now - dfuUploadStartAt
        var speed: Number = 0
        if (delta > 0) {
            // Bytes per second since the upload start. Example: 40960 more bytes over 2000 ms
            // gives 20480.
            speed = Math.round(((bytesSent - dfuUploadStartBytes) * 1000) / delta)
        }
        var remainingTime: Number = 0
        if (speed > 0) {
            // Milliseconds left equal bytes left times 1000 divided by speed. Example: 153600
            // bytes at 20480 B/s gives 7500. The value stays 0 while speed is 0.
            remainingTime = Math.round(((imageSize - bytesSent) * 1000L) / speed)
        }

        dfuLastPercent = percent
        dfuLastEmitAt = now
        emitDfuProgress("uploading", dfuState, bytesSent, imageSize, percent, speed, remainingTime, "")
    }
}
