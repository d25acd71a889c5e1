/*
 * License request carried over the channel as a positional list whose order is fixed: customer ID
 * first, activation key second.
 */
package unnamed

data class ActivateLicenseMessage (
  val edkCustomerId: String,
  val edkActivationLicenseKey: String
)
{
  companion object {
    fun fromList(pigeonList: List<Any?>): ActivateLicenseMessage {
      // A missing, null or non-String element throws instead of producing a message.
      val edkCustomerId = pigeonList[0] as String
      val edkActivationLicenseKey = pigeonList[1] as String
      return ActivateLicenseMessage(edkCustomerId, edkActivationLicenseKey)
    }
  }
  fun toList(): List<Any?> {
		return listOf(
			edkCustomerId,
			edkActivationLicenseKey,
		)
	}
}
