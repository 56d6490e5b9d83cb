/*
 * microphone installs an AudioRecord source that fills each read with pcm's tone and paces the
 * reads. waitFor polls a condition while turning the main looper, so callbacks posted by
 * background threads are delivered between checks.
 */
package com.wx45.baiduspeechservice;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a microphone giving a tone (or silence) at 5 ms a read, and waiting on the main looper. */
public class Speech {

    /**
     * Every read is filled in full and reported as size bytes; the 5 ms sleep paces the reads, and
     * an interrupted read returns -1.
     */
    public static void microphone(final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                pcm(data, offset, size, amplitude);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return -1;
                }
                return size;
            }
        });
    }

    /** 16-bit little-endian 500 Hz tone at 16 kHz. */
    static byte[] pcm(byte[] data, int offset, int size, int amplitude) {
        // i counts bytes, so sample i/2 gets sin(2π·500·(i/2)/16000). At i = 16 the phase is π/2,
        // so with amplitude 8000 the sample 0x1F40 is stored as the bytes 0x40, 0x1F. Every call
        // restarts the tone at phase 0, and a trailing odd byte is left unchanged.
        for (int i = 0; i + 1 < size; i += 2) {
            short s = (short) (amplitude * Math.sin(2 * Math.PI * 500 * i / 2 / 16000.0));
            data[offset + i] = (byte) s;
            data[offset + i + 1] = (byte) (s >> 8);
        }
        return data;
    }

    /**
     * Polls every 5 ms for up to 10 s and idles the main looper between checks; the condition runs
     * on the test thread, and the deadline check fails the test with "timed out".
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
