// Stand-in for mcumgr McuMgrTransport: carries one management (SMP) frame at a time to the device.
package io.runtime.mcumgr;

import io.runtime.mcumgr.exception.McuMgrException;

public interface McuMgrTransport {
    /**
     * The real interface takes a response type and hands back the device's decoded response; this
     * callback only learns that the frame went out or failed.
     */
    void send(byte[] frame, Callback callback);

    void release();

    interface Callback {
        void onSent();

        void onError(McuMgrException e);
    }
}
