package eu.id3.plugins.tachyoniq_decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.nio.ByteBuffer

fun byteArrayToGrayScale(bytearray: ByteArray): ByteBuffer {
    val bitmap: Bitmap? = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.size)
    // Throws if the bytes cannot be decoded as an image.
    val w: Int = bitmap!!.width
    val h: Int = bitmap.height
    val size = w * h
    val pixels = IntArray(size)
    val res = ByteArray(size)
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
    for (i in 0 until size) {
        val red = pixels[i] shr 16 and 0xff
        val green = pixels[i] shr 8 and 0xff
        val blue = pixels[i] and 0xff
        // Luma weights (0.299, 0.587, 0.114) scaled by 1024
        val gray = (red * 306 + green * 601 + blue * 117) / 1024
        // Gray values from 128 to 255 become negative bytes but keep their bits; white gives
        // 255*1024/1024 = 255.
        res[i] = gray.toByte()
    }
    val resBuff: ByteBuffer = ByteBuffer.allocateDirect(size)
    resBuff.put(res)
    // The position is left at the end after put, so readers must rewind first.
    return resBuff
}
