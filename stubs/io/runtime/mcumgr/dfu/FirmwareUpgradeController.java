// Stand-in for mcumgr FirmwareUpgradeController: the running upgrade, as handed to onUpgradeStarted.
package io.runtime.mcumgr.dfu;

/**
 * Empty in this stub, while the real interface lets the caller pause, resume and cancel the
 * upgrade and ask whether it is paused or in progress.
 */
public interface FirmwareUpgradeController {
}
