// Stand-in for com.quasavex.CDDecoder of the barcode decoder (outside code): decoding hands on to ZXing
// core, for the symbologies enabled through CDSymbology only, and calls back at once with the results.
package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CDDecoder {
    public static final CDDecoder shared = new CDDecoder();

    private boolean decoding;
    private Charset charset = StandardCharsets.UTF_8;

    public interface CDDecoderCallback {
        void onResults(CDResult[] results);
    }

    public void setDecoding(boolean decoding) {
        this.decoding = decoding;
    }

    /** The charset of the decoded data, by name; "ISO88591" is ISO-8859-1. */
    public void setEncodingCharsetName(String name) {
        charset = Charset.forName(name.equals("ISO88591") ? "ISO-8859-1" : name);
    }

    /** Decodes an 8-bit grayscale frame; when nothing is found, the one result's status is noDecode. */
    public void decode(byte[] gray, int width, int height, int stride, CDDecoderCallback callback) {
        List<BarcodeFormat> formats = CDSymbology.enabledFormats();
        CDResult result = new CDResult(CDResult.CDDecodeStatus.noDecode, null, null);
        if (decoding && !formats.isEmpty()) {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.TRY_HARDER, true);
            hints.put(DecodeHintType.CHARACTER_SET, charset.name());
            try {
                Result found = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(gray, stride, height, 0, 0, width, height, false))), hints);
                result = new CDResult(CDResult.CDDecodeStatus.success, data(found), CDSymbology.typeOf(found.getBarcodeFormat()));
            } catch (ReaderException e) {
                // nothing found
            }
        }
        callback.onResults(new CDResult[] {result});
    }

    /** The code's byte segments, joined, where ZXing gives them and they hold all of it (not fewer bytes than the
     * text has characters, as where a code mixes modes); else the text in the set charset. */
    private byte[] data(Result found) {
        Object segments = found.getResultMetadata() == null ? null : found.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ((List<?>) (segments == null ? List.of() : segments)).forEach(b -> bytes.writeBytes((byte[]) b));
        return bytes.size() > 0 && bytes.size() >= found.getText().length() ? bytes.toByteArray() : found.getText().getBytes(charset);
    }
}
