/*
 * Starts the app's activity under Robolectric and sends encoded messages straight to the decoder
 * API's channels. It checks plugin registration, decoding of three symbologies, licence
 * activation, the grayscale helper and the native JNIEnv lookup.
 */
package codes.bioseal.bioseal_verification_flutter

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import eu.id3.get_jnienv.GetJnienvPlugin
import eu.id3.plugins.tachyoniq_decoder.TachyoniqDecoderPlugin
import eu.id3.plugins.tachyoniq_decoder.byteArrayToGrayScale
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.ActivateLicenseMessage
import unnamed.Barcode
import unnamed.BarcodeType
import unnamed.ProcessImageMessage
import unnamed.TachyoniqDecoderApi

/** The app as Android starts it; the test plays the Dart side on the API's channels. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs the activity through its start, which attaches the plugins to its engine; the
     * !! fails the test if the activity has no engine.
     */
    private val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!
    private val licence = ActivateLicenseMessage("customer", "key")

    /** The reply list of a call: [value], or [code, message, details] for an error. */
    private fun call(method: String, message: Any): List<*> {
        // Relies on the reply callback running before send returns; otherwise reply stays null and
        // the cast below fails.
        var reply: Any? = null
        val codec = TachyoniqDecoderApi.codec
        engine.dartExecutor.send("dev.flutter.pigeon.tachyoniq_decoder.TachyoniqDecoderApi.$method",
            codec.encodeMessage(listOf(message))) { reply = codec.decodeMessage(it) }
        return reply as List<*>
    }

    /**
     * A 200 by 200 gray frame, one byte per pixel, stored row by row: index i is pixel (i % 200, i
     * / 200), so index 8040 is (40, 40). True pixels become 0 (black) and the rest -1 (white, the
     * byte 0xFF).
     */
    private fun frame(pixels: (Int, Int) -> Boolean) =
        ProcessImageMessage(ByteArray(200 * 200) { if (pixels(it % 200, it / 200)) 0 else -1 }, 200, 200)

    @Test
    fun startAttachesBothPluginsAndTheApiAnswers() {
        assertTrue(engine.plugins.has(TachyoniqDecoderPlugin::class.java))
        assertTrue(engine.plugins.has(GetJnienvPlugin::class.java))
        // A one-element reply is a success envelope; an error would have three elements.
        assertEquals(1, call("activateLicense", licence).size)
        assertEquals(1, call("processImage", frame { _, _ -> false }).size)
    }

    @Test
    fun processImageDecodesQrDataMatrixAndAztecAfterActivation() {
        call("activateLicense", licence)
        for ((format, type) in listOf(BarcodeFormat.QR_CODE to BarcodeType.QR,
                BarcodeFormat.DATA_MATRIX to BarcodeType.DATA_MATRIX, BarcodeFormat.AZTEC to BarcodeType.AZTEC)) {
            val text = "bioseal $format \u00e9"
            val code = MultiFormatWriter().encode(text, format, 120, 120)
            // The 120 by 120 matrix sits at offset 40 and leaves a 40-pixel white border; frame
            // pixel (40, 40) reads code[0, 0].
            val barcode = call("processImage", frame { x, y -> x in 40 until 160 && y in 40 until 160 && code[x - 40, y - 40] })[0] as Barcode
            // With no character set hint, the expected bytes are the ISO-8859-1 form of the text,
            // in which é is a single byte.
            assertArrayEquals(text.toByteArray(Charsets.ISO_8859_1), barcode.bytes)
            assertEquals(type, barcode.type)
        }
        // A frame with no code answers null, still wrapped in a one-element success list.
        assertNull(call("processImage", frame { _, _ -> false })[0])
    }

    @Test
    fun processImageHandsBackTheCodesRawBytes() {
        call("activateLicense", licence)
        val text = "Zo\u00eb \u6771\u4eac"
        val code = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        val barcode = call("processImage", frame { x, y -> x in 40 until 160 && y in 40 until 160 && code[x - 40, y - 40] })[0] as Barcode
        // The bytes come back as the code holds them, not decoded to text; here that is UTF-8,
        // with three bytes for each Han character.
        assertArrayEquals(text.toByteArray(Charsets.UTF_8), barcode.bytes)
    }

    @Test
    fun activateLicenseIsRefused() {
        // A refused licence is a success reply holding false, not an error envelope.
        assertEquals(listOf(false), call("activateLicense", licence))
    }

    @Test
    fun byteArrayToGrayScaleGivesOneGrayBytePerPixel() {
        val image = BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB)
        // Row-major with a scan width of 3: the first row is white, black and red, the second
        // green, blue and gray.
        image.setRGB(0, 0, 3, 2, intArrayOf(0xffffff, 0x000000, 0xff0000, 0x00ff00, 0x0000ff, 0x808080), 0, 3)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val gray = byteArrayToGrayScale(png).rewind()
        // The bytes are signed, so 255 shows as -1, 149 as -107 and 128 as -128.
        assertArrayEquals(byteArrayOf(-1, 0, 76, -107, 29, -128), ByteArray(gray.remaining()).also { gray.get(it) })
        assertThrows(NullPointerException::class.java) { byteArrayToGrayScale("not a picture".toByteArray()) }
    }

    @Test
    fun getJniEnvHandsAWorkingJniEnvToNativeCallers() {
        val library = NativeLibrary.getInstance(File(System.getProperty("java.library.path"), "libget_jnienv.so").path)
        val env = library.getFunction("get_jni_env").invokePointer(emptyArray())
        // GetVersion, fifth in the JNIEnv's function table, answers a JNI version of 1.6 or later
        val getVersion = com.sun.jna.Function.getFunction(env.getPointer(0).getPointer(4L * Native.POINTER_SIZE))
        assertTrue(getVersion.invokeInt(arrayOf(env)) >= 0x00010006)
    }
}
