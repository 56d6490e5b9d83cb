// Stand-in for mcumgr FirmwareUpgradeManager: runs an upgrade over the transport it is given, step by step on the
// main thread: VALIDATE (read image state), UPLOAD (the image in 128-byte pieces, one in flight), TEST (mark the new
// image for test), RESET (reboot the device), a wait of the estimated swap time, CONFIRM, SUCCESS. Frames carry the
// SMP header (op, flags, length, group, sequence, id); payloads are plain bytes, not CBOR.
package io.runtime.mcumgr.dfu;

import android.os.Handler;
import android.os.Looper;

import io.runtime.mcumgr.McuMgrTransport;
import io.runtime.mcumgr.exception.McuMgrException;

public class FirmwareUpgradeManager implements FirmwareUpgradeController {

    public enum State { NONE, VALIDATE, UPLOAD, TEST, RESET, CONFIRM, SUCCESS }

    public enum Mode { TEST_AND_CONFIRM }

    private static final int CHUNK = 128;
    private static final int OP_READ = 0;
    private static final int OP_WRITE = 2;
    private static final int GROUP_OS = 0;
    private static final int GROUP_IMAGE = 1;
    private static final int ID_STATE = 0;
    private static final int ID_UPLOAD = 1;
    private static final int ID_RESET = 5;

    private final McuMgrTransport transport;
    private final FirmwareUpgradeCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int estimatedSwapTime = 0;
    private State state = State.NONE;
    private boolean running;
    private int generation;
    private int sequence;
    private byte[] image;
    private int offset;

    public FirmwareUpgradeManager(McuMgrTransport transport, FirmwareUpgradeCallback callback) {
        this.transport = transport;
        this.callback = callback;
    }

    public void setEstimatedSwapTime(int ms) {
        estimatedSwapTime = ms;
    }

    /** Only one piece is ever in flight here. */
    public void setWindowUploadCapacity(int capacity) {
    }

    public void setMode(Mode mode) {
    }

    public synchronized void start(byte[] imageData) throws McuMgrException {
        // Only a null or empty image is refused here; the real manager parses the MCUboot image
        // header and hash and throws on an image it cannot read.
        if (imageData == null || imageData.length == 0) throw new McuMgrException("empty image");
        if (running) return;
        running = true;
        image = imageData;
        offset = 0;
        final int r = ++generation;
        post(r, new Runnable() {
            public void run() {
                callback.onUpgradeStarted(FirmwareUpgradeManager.this);
                moveTo(State.VALIDATE);
                // The image state read back is ignored, so an upload always follows; the real
                // manager compares the device's images with the new one and can skip the upload or
                // the test.
                send(OP_READ, GROUP_IMAGE, ID_STATE, new byte[0], new Runnable() {
                    public void run() {
                        moveTo(State.UPLOAD);
                        upload();
                    }
                });
            }
        }, 0);
    }

    public synchronized void cancel() {
        if (!running) return;
        running = false;
        generation++;
        callback.onUpgradeCanceled(state);
        state = State.NONE;
    }

    private void upload() {
        if (offset < image.length) {
            // Pieces are a fixed 128 bytes in this stub, whereas the real manager sizes them from
            // the connection's MTU.
            final int n = Math.min(CHUNK, image.length - offset);
            byte[] payload = new byte[4 + n];
            payload[0] = (byte) (offset >> 24);
            payload[1] = (byte) (offset >> 16);
            payload[2] = (byte) (offset >> 8);
            payload[3] = (byte) offset;
            System.arraycopy(image, offset, payload, 4, n);
            send(OP_WRITE, GROUP_IMAGE, ID_UPLOAD, payload, new Runnable() {
                public void run() {
                    offset += n;
                    callback.onUploadProgressChanged(offset, image.length, System.currentTimeMillis());
                    upload();
                }
            });
            return;
        }
        moveTo(State.TEST);
        send(OP_WRITE, GROUP_IMAGE, ID_STATE, "test".getBytes(), new Runnable() {
            public void run() {
                moveTo(State.RESET);
                send(OP_WRITE, GROUP_OS, ID_RESET, new byte[0], new Runnable() {
                    public void run() {
                        // Only the swap-time timer runs after the reset here; the real manager
                        // also waits for the device to drop the link and reconnect before it
                        // confirms.
                        post(generation, new Runnable() {
                            public void run() {
                                moveTo(State.CONFIRM);
                                send(OP_WRITE, GROUP_IMAGE, ID_STATE, "confirm".getBytes(), new Runnable() {
                                    public void run() {
                                        moveTo(State.SUCCESS);
                                        synchronized (FirmwareUpgradeManager.this) {
                                            running = false;
                                            state = State.NONE;
                                        }
                                        callback.onUpgradeCompleted();
                                    }
                                });
                            }
                        }, estimatedSwapTime);
                    }
                });
            }
        });
    }

    private void moveTo(State next) {
        State prev = state;
        state = next;
        callback.onStateChanged(prev, next);
    }

    private void send(int op, int group, int id, byte[] payload, final Runnable next) {
        byte[] frame = new byte[8 + payload.length];
        frame[0] = (byte) op;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        frame[4] = (byte) (group >> 8);
        frame[5] = (byte) group;
        frame[6] = (byte) sequence++;
        frame[7] = (byte) id;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        final int r = generation;
        transport.send(frame, new McuMgrTransport.Callback() {
            public void onSent() {
                post(r, next, 0);
            }

            public void onError(final McuMgrException e) {
                post(r, new Runnable() {
                    public void run() {
                        State failed = state;
                        synchronized (FirmwareUpgradeManager.this) {
                            running = false;
                            generation++;
                            state = State.NONE;
                        }
                        callback.onUpgradeFailed(failed, e);
                    }
                }, 0);
            }
        });
    }

    /** Runs a step of run [r] on the main thread unless the upgrade was cancelled or failed meanwhile. */
    private void post(final int r, final Runnable step, long delayMs) {
        handler.postDelayed(new Runnable() {
            public void run() {
                synchronized (FirmwareUpgradeManager.this) {
                    if (r != generation || !running) return;
                }
                step.run();
            }
        }, delayMs);
    }
}
