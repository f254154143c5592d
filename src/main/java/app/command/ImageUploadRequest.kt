/*
 * Uploads an image file as multipart form data after decoding and compressing it. The file name is
 * sent both as the part's filename and as a separate plain-text field.
 */
package app.command

import android.graphics.BitmapFactory
import app.util.ImageCompressor
import com.foodsoul.data.ws.response.SuccessResponse
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImageUploadRequest(private val imageFile: File) :
    BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun load(): SuccessResponse {
        // The whole file is decoded into a bitmap in memory before compression.
        val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
        val compressed = ImageCompressor.toBytes(
            ImageCompressor.compress(bitmap, imageFile)
        )
        val mediaType = MediaType.parse("image/*")

        val requestBody = RequestBody.create(mediaType, compressed)
        // The form field is named image, and the server sees the original file name, not a
        // compressed-file name.
        val imagePart =
            MultipartBody.Part.createFormData("image", imageFile.name, requestBody)
        val name = RequestBody.create(MediaType.parse("text/plain"), imageFile.name)
        return getApiService().uploadImage(name, imagePart).execute().body()!!
    }
}
