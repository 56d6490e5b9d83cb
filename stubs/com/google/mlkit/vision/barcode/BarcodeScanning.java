// Stand-in for ML Kit BarcodeScanning: ML Kit's detector is native, so this scanner hands the frame to ZXing
// (com.google.zxing:core) and reports what it finds (at most one barcode a frame) through a gms Task.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingScanner(options.formats);
    }

    private static final int[] ML_KIT = {Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93,
            Barcode.FORMAT_CODABAR, Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8,
            Barcode.FORMAT_ITF, Barcode.FORMAT_QR_CODE, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E,
            Barcode.FORMAT_PDF417, Barcode.FORMAT_AZTEC};
    private static final BarcodeFormat[] ZXING = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private static final class ZxingScanner implements BarcodeScanner {
        private final MultiFormatReader reader = new MultiFormatReader();
        private volatile boolean closed;

        ZxingScanner(int[] formats) {
            List<BarcodeFormat> wanted = new ArrayList<BarcodeFormat>();
            for (int f : formats) {
                for (int i = 0; i < ML_KIT.length; i++) if (ML_KIT[i] == f) wanted.add(ZXING[i]);
            }
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            reader.setHints(hints);
        }

        /**
         * Decodes on the calling thread and returns an already finished Task, whereas ML Kit runs
         * detection in the background and completes the Task later.
         */
        public synchronized Task<List<Barcode>> process(InputImage image) {
            if (closed) return Tasks.forException(new IllegalStateException("scanner closed"));
            try {
                Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                        image.getLuminance(), image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false))));
                // ML Kit can report several barcodes in one image, each with its format and
                // bounds; here at most one is returned, carrying only its text.
                return Tasks.forResult(Collections.singletonList(new Barcode(r.getText())));
            } catch (NotFoundException e) {
                return Tasks.forResult(Collections.<Barcode>emptyList());
            } finally {
                reader.reset();
            }
        }

        public void close() {
            closed = true;
        }
    }
}
