/*
 * Small working replacement of the zxing capture helper's DecodeFormatManager
 * (jim.h.common.android.lib.zxing), a helper library no package registry serves. Written from the
 * app's calls: reads the barcode formats a scan intent asks for, from the extras SCAN_FORMATS
 * (comma-separated zxing BarcodeFormat names) or SCAN_MODE (PRODUCT_MODE, ONE_D_MODE,
 * QR_CODE_MODE, DATA_MATRIX_MODE).
 */
package jim.h.common.android.lib.zxing;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Vector;

public final class DecodeFormatManager {

    static final Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14));
    static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(PRODUCT_FORMATS);
    static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
            BarcodeFormat.QR_CODE));
    static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
            BarcodeFormat.DATA_MATRIX));

    static {
        ONE_D_FORMATS.addAll(Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
    }

    private DecodeFormatManager() {
    }

    /** The formats the intent asks for, or null when it names none (null means all). */
    public static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
        String names = intent.getStringExtra("SCAN_FORMATS");
        if (names != null) {
            Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
            for (String name : names.split(",")) {
                try {
                    formats.add(BarcodeFormat.valueOf(name.trim()));
                } catch (IllegalArgumentException e) {
                    // not a format name
                }
            }
            if (!formats.isEmpty()) {
                return formats;
            }
        }
        String mode = intent.getStringExtra("SCAN_MODE");
        if ("PRODUCT_MODE".equals(mode)) {
            return new Vector<BarcodeFormat>(PRODUCT_FORMATS);
        }
        if ("ONE_D_MODE".equals(mode)) {
            return new Vector<BarcodeFormat>(ONE_D_FORMATS);
        }
        if ("QR_CODE_MODE".equals(mode)) {
            return new Vector<BarcodeFormat>(QR_CODE_FORMATS);
        }
        if ("DATA_MATRIX_MODE".equals(mode)) {
            return new Vector<BarcodeFormat>(DATA_MATRIX_FORMATS);
        }
        return null;
    }
}
