/*
 * Prepares photos for upload. compress scales down and rotates in one createBitmap call with a
 * Matrix, and toBytes encodes a bitmap as JPEG at quality 80. toBitmap rasterizes a drawable at
 * its intrinsic size.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Уменьшает фотографию перед отправкой на сервер.
 */
object ImageCompressor {

    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /**
     * Уменьшает [bitmap] до [MAX_SIDE] по большей стороне и поворачивает, как записано в EXIF файла [file].
     */
    fun compress(bitmap: Bitmap, file: File): Bitmap {
        // The scale is capped at 1, so small images are never enlarged. A 4000x3000 photo gets
        // 1280/4000 = 0.32 and becomes 1280x960, while an 800x600 photo stays at full size.
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val matrix = Matrix().apply {
            postScale(scale, scale)
            // Rotation comes after scaling in the matrix. Passing true to createBitmap filters the
            // scaled pixels.
            postRotate(rotationOf(file))
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun toBytes(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)
        return stream.toByteArray()
    }

    /** Картинка [drawable] в её собственном размере (метка на карте) */
    fun toBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun rotationOf(file: File): Float =
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
}
