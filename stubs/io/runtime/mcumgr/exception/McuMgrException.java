// Stand-in for mcumgr McuMgrException: why a management request or an upgrade failed.
package io.runtime.mcumgr.exception;

public class McuMgrException extends Exception {
    public McuMgrException(String message) {
        super(message);
    }
}
