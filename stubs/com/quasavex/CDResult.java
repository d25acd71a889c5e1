// Stand-in for com.quasavex.CDResult of the barcode decoder (outside code): one decoding result.
package com.quasavex;

public class CDResult {
    public enum CDDecodeStatus { success, noDecode }

    public final CDDecodeStatus status;
    public final byte[] rawData;
    public final CDSymbology.CDSymbologyType rawSymbology;

    CDResult(CDDecodeStatus status, byte[] rawData, CDSymbology.CDSymbologyType rawSymbology) {
        this.status = status;
        this.rawData = rawData;
        this.rawSymbology = rawSymbology;
    }
}
