// Stand-in for com.quasavex.CDSymbology of the barcode decoder (outside code): the symbologies to decode,
// none enabled at first, and the symbology types of results.
package com.quasavex;

import com.google.zxing.BarcodeFormat;
import java.util.ArrayList;
import java.util.List;

public class CDSymbology {
    public enum CDSymbologyType {
        qrCode(BarcodeFormat.QR_CODE), aztecCode(BarcodeFormat.AZTEC), dataMatrix(BarcodeFormat.DATA_MATRIX);

        final BarcodeFormat format;

        CDSymbologyType(BarcodeFormat format) {
            this.format = format;
        }
    }

    public static class DataMatrix {
        public static boolean dataMatrix;
    }

    public static class QRCode {
        static boolean qr;

        public static void setQR(boolean enabled) {
            qr = enabled;
        }
    }

    public static class Aztec {
        public static boolean aztec;
    }

    static List<BarcodeFormat> enabledFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        if (QRCode.qr) formats.add(BarcodeFormat.QR_CODE);
        if (DataMatrix.dataMatrix) formats.add(BarcodeFormat.DATA_MATRIX);
        if (Aztec.aztec) formats.add(BarcodeFormat.AZTEC);
        return formats;
    }

    static CDSymbologyType typeOf(BarcodeFormat format) {
        for (CDSymbologyType type : CDSymbologyType.values()) if (type.format == format) return type;
        throw new IllegalArgumentException("Not a symbology: " + format);
    }
}
