/*
 * Image request holding the bytes and dimensions, sent as a three-element list of bytes, width and
 * height in that order.
 */
package unnamed

data class ProcessImageMessage (
  val imageBytes: ByteArray,
  val width: Long,
  val height: Long
)
{
  companion object {
    fun fromList(pigeonList: List<Any?>): ProcessImageMessage {
      val imageBytes = pigeonList[0] as ByteArray
      // The width may arrive as either Int or Long, and both become Long; any other type throws
      // ClassCastException.
      val width = pigeonList[1].let { if (it is Int) it.toLong() else it as Long }
      val height = pigeonList[2].let { if (it is Int) it.toLong() else it as Long }
      return ProcessImageMessage(imageBytes, width, height)
    }
  }
  fun toList(): List<Any?> {
		return listOf(
			imageBytes,
			width,
			height,
		)
	}
}
