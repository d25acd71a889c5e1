package eu.id3.plugins.tachyoniq_decoder

import com.quasavex.CDDecoder
import com.quasavex.CDLicense
import com.quasavex.CDLicenseResult
import com.quasavex.CDResult
import com.quasavex.CDSymbology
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

            // Only the first result is read, so an empty result list throws before this check.
            if (result.status == CDResult.CDDecodeStatus.success) {
                val rawData = result.rawData;
                val rawSymbology = result.rawSymbology;
                val type = symbologyToBarcodeType(rawSymbology);

                callback(Result.success(Barcode(rawData, type)))
            } else {
                // A failed decode still reports success, with null, so Dart sees no barcode rather
                // than an error.
                callback(Result.success(null))
            }
        }
    }

    override fun activateLicense(
        message: ActivateLicenseMessage,
        callback: (Result<Boolean>) -> Unit
    ) {
        CDLicense.shared.customerID = message.edkCustomerId
        // Symbologies are enabled in the callback after activation finishes, whatever the returned
        // status.
        CDLicense.shared.activateLicense(message.edkActivationLicenseKey) { status ->
            CDSymbology.DataMatrix.dataMatrix = true
            CDSymbology.QRCode.setQR(true)
            CDSymbology.Aztec.aztec = true

            // Only the activated status yields true; every other status yields false, never an
            // error.
            callback(Result.success(status.status == CDLicenseResult.CDLicenseStatus.activated))
        }
    }

    /**
     * Symbologies other than the three enabled ones map to UNDEFINED.
     */
    private fun symbologyToBarcodeType(symbology: CDSymbology.CDSymbologyType): BarcodeType {
        return when (symbology) {
            CDSymbology.CDSymbologyType.qrCode -> BarcodeType.QR
            CDSymbology.CDSymbologyType.aztecCode -> BarcodeType.AZTEC
            CDSymbology.CDSymbologyType.dataMatrix -> BarcodeType.DATA_MATRIX
            else -> BarcodeType.UNDEFINED
        }
    }

    /**
     * Runs once per instance, before any decode call can use the charset.
     */
    init {
        CDDecoder.shared.setEncodingCharsetName("ISO88591");
    }
}
