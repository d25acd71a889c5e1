/*
 * Barcode symbology whose raw integers are the values sent over the channel.
 */
package unnamed

enum class BarcodeType (val raw: Int) {
  UNDEFINED(0),
  DATA_MATRIX(1),
  QR(2),
  AZTEC(3)
  ;

  companion object {
      fun ofRaw(raw: Int): BarcodeType? {
          // Returns null for any integer that no constant uses.
          return values().firstOrNull { it.raw == raw }
      }
  }
}
