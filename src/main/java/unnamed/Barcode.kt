/*
 * Decoded barcode payload, sent as a two-element list of the bytes followed by the type's raw
 * integer.
 */
package unnamed

data class Barcode (
  val bytes: ByteArray,
  val type: BarcodeType
)
{
  companion object {
    fun fromList(pigeonList: List<Any?>): Barcode {
      val bytes = pigeonList[0] as ByteArray
      // A raw value with no matching enum constant makes ofRaw return null, and the !! then
      // throws.
      val type = BarcodeType.ofRaw(pigeonList[1] as Int)!!
      return Barcode(bytes, type)
    }
  }
  fun toList(): List<Any?> {
		return listOf(
			bytes,
			type.raw,
		)
	}
}
