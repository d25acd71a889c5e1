/*
 * Connects platform-channel calls to the shared decoder and license singletons of the com.quasavex
 * SDK. activateLicense sets the customer ID, activates the key, then enables the Data Matrix, QR
 * and Aztec symbologies inside the completion lambda. processImage sends raw image bytes to the
 * shared decoder and reports the first result as a Barcode or null. Both methods answer only
 * through those SDK lambdas, and the symbology flags are switched on only once an activation call
 * completes. A top-level helper turns encoded image bytes into a direct buffer of 8-bit luma
 * values.
 */
package eu.id3.plugins.tachyoniq_decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.quasavex.CDDecoder
import com.quasavex.CDLicense
import com.quasavex.CDLicenseResult
import com.quasavex.CDResult
import com.quasavex.CDSymbology
import java.nio.ByteBuffer
import unnamed.ActivateLicenseMessage
import unnamed.Barcode
import unnamed.BarcodeType
import unnamed.ProcessImageMessage
import unnamed.TachyoniqDecoderApi

class TachyoniqDecoderImpl : TachyoniqDecoderApi {

    override fun processImage(
        message: ProcessImageMessage,
        callback: (Result<Barcode?>) -> Unit
    ) {
        CDDecoder.shared.setDecoding(true);
        CDDecoder.shared.decode(
            message.imageBytes,
            message.width.toInt(),
            message.height.toInt(),
            message.width.toInt()) { results ->
            val result = results[0]

            // Only the first result is inspected, and any non-success status is sent back as a
            // successful null rather than an error, so the caller sees "no code".
            if (result.status == CDResult.CDDecodeStatus.success) {
                val rawData = result.rawData;
                val rawSymbology = result.rawSymbology;
                // Symbologies other than QR, Aztec and Data Matrix are reported as UNDEFINED.
                val type = symbologyToBarcodeType(rawSymbology);

                callback(Result.success(Barcode(rawData, type)))
            } else {
                callback(Result.success(null))
            }
        }
    }

    override fun activateLicense(
        message: ActivateLicenseMessage,
        callback: (Result<Boolean>) -> Unit
    ) {
        CDLicense.shared.customerID = message.edkCustomerId
        CDLicense.shared.activateLicense(message.edkActivationLicenseKey) { status ->
            CDSymbology.DataMatrix.dataMatrix = true
            // These flags are set before the status check, so they are enabled whether or not
            // activation succeeded.
            CDSymbology.QRCode.setQR(true)
            CDSymbology.Aztec.aztec = true

            // Any status other than activated becomes false, not a failure result.
            callback(Result.success(status.status == CDLicenseResult.CDLicenseStatus.activated))
        }
    }

    private fun symbologyToBarcodeType(symbology: CDSymbology.CDSymbologyType): BarcodeType {
        return when (symbology) {
            CDSymbology.CDSymbologyType.qrCode -> BarcodeType.QR
            CDSymbology.CDSymbologyType.aztecCode -> BarcodeType.AZTEC
            CDSymbology.CDSymbologyType.dataMatrix -> BarcodeType.DATA_MATRIX
            else -> BarcodeType.UNDEFINED
        }
    }

    init {
        // Runs once per instance, so the charset is already set before any decode call made
        // through this object.
        CDDecoder.shared.setEncodingCharsetName("ISO88591");
    }
}

fun byteArrayToGrayScale(bytearray: ByteArray): ByteBuffer {
    // A null bitmap, from bytes BitmapFactory cannot decode, makes the !! on the next line throw
    // NullPointerException.
    val bitmap: Bitmap? = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.size)
    val w: Int = bitmap!!.width
    val h: Int = bitmap.height
    val size = w * h
    val pixels = IntArray(size)
    val res = ByteArray(size)
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
    for (i in 0 until size) {
        // Pixels are packed ARGB ints; the alpha byte is ignored.
        val red = pixels[i] shr 16 and 0xff
        val green = pixels[i] shr 8 and 0xff
        val blue = pixels[i] and 0xff
        // Luma weights (0.299, 0.587, 0.114) scaled by 1024
        val gray = (red * 306 + green * 601 + blue * 117) / 1024
        // The weights sum to 1024, so white (255,255,255) stays 255, and pure red gives
        // 255*306/1024 = 76; 255 is stored as the signed byte -1 (0xFF).
        res[i] = gray.toByte()
    }
    val resBuff: ByteBuffer = ByteBuffer.allocateDirect(size)
    resBuff.put(res)
    return resBuff
}
