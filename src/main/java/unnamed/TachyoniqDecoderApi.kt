/*
 * Serves the decoder's two methods to the Dart side over basic message channels. A call arrives as
 * an encoded list of arguments, and the codec rebuilds the message objects from it. The api
 * implementation then runs, and replyWith sends its Result back as a success list or an error
 * list.
 */
package unnamed

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Channel names: "dev.flutter.pigeon.tachyoniq_decoder.TachyoniqDecoderApi." and the method name, the Dart
 * side's pigeon names for its package tachyoniq_decoder.
 */
private const val CHANNEL_PREFIX = "dev.flutter.pigeon.tachyoniq_decoder.TachyoniqDecoderApi."

/**
 * Success envelope, a one-element list; the receiver tells success from failure by length, one
 * against three.
 */
private fun wrapResult(result: Any?): List<Any?> {
  return listOf(result)
}

/**
 * Error envelope: the exception's simple class name as code, its toString as message, and its
 * cause plus stack trace as details.
 */
private fun wrapError(exception: Throwable): List<Any?> {
  return listOf(
    exception.javaClass.simpleName,
    exception.toString(),
    "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
  )
}

/**
 * Replies [value] when the Result succeeded, [code, message, details] when it failed.
 */
private fun <T> replyWith(reply: BasicMessageChannel.Reply<Any?>): (Result<T>) -> Unit = { result ->
  reply.reply(result.exceptionOrNull()?.let { wrapError(it) } ?: wrapResult(result.getOrNull()))
}

/**
 * The message classes travel as custom types 128 to 130 (alphabetical order), each as its toList.
 */
@Suppress("UNCHECKED_CAST")
private object TachyoniqDecoderApiCodec : StandardMessageCodec() {
  /**
   * After the type tag comes a standard-encoded list, which the message class's fromList turns
   * back into an object; any other tag goes to the standard codec.
   */
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      128.toByte() -> ActivateLicenseMessage.fromList(readValue(buffer) as List<Any?>)
      129.toByte() -> Barcode.fromList(readValue(buffer) as List<Any?>)
      130.toByte() -> ProcessImageMessage.fromList(readValue(buffer) as List<Any?>)
      else -> super.readValueOfType(type, buffer)
    }
  }

  /**
   * Must mirror readValueOfType: each message class writes its own tag and then its toList, with
   * the same number on both sides.
   */
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is ActivateLicenseMessage -> { stream.write(128); writeValue(stream, value.toList()) }
      is Barcode -> { stream.write(129); writeValue(stream, value.toList()) }
      is ProcessImageMessage -> { stream.write(130); writeValue(stream, value.toList()) }
      else -> super.writeValue(stream, value)
    }
  }
}

/**
 * The decoder's API for the Dart side; each call's arguments come as the list [message].
 */
interface TachyoniqDecoderApi {
  /**
   * The callback may run later; replyWith turns its Result into the reply. A null Barcode goes
   * back as a one-element list holding null.
   */
  fun processImage(message: ProcessImageMessage, callback: (Result<Barcode?>) -> Unit)
  fun activateLicense(message: ActivateLicenseMessage, callback: (Result<Boolean>) -> Unit)

  companion object {
    val codec: MessageCodec<Any?> by lazy {
      TachyoniqDecoderApiCodec
    }

    /**
     * Sets one channel handler a method on binaryMessenger; a null api clears them.
     */
    @Suppress("UNCHECKED_CAST")
    fun setUp(binaryMessenger: BinaryMessenger, api: TachyoniqDecoderApi?) {
      BasicMessageChannel(binaryMessenger, CHANNEL_PREFIX + "processImage", codec).setMessageHandler(
        api?.let {
          // Casts the argument list and takes its first element; a message of another shape throws
          // ClassCastException inside the handler.
          BasicMessageChannel.MessageHandler { message, reply ->
            api.processImage((message as List<Any?>)[0] as ProcessImageMessage, replyWith(reply))
          }
        })
      BasicMessageChannel(binaryMessenger, CHANNEL_PREFIX + "activateLicense", codec).setMessageHandler(
        api?.let {
          BasicMessageChannel.MessageHandler { message, reply ->
            api.activateLicense((message as List<Any?>)[0] as ActivateLicenseMessage, replyWith(reply))
          }
        })
    }
  }
}
