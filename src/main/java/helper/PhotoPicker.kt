/*
 * Offers gallery, camera and, when a photo exists, remove choices in one dialog. Gallery and
 * camera each wait for their permission and then hand an intent with REQUEST_GALLERY or
 * REQUEST_CAMERA to the onLaunch listener, so the host does the launching. The host then passes
 * the result to handleResult, which writes the image to a new file in the cache directory.
 */
package helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import app.dialog.addButtonWithRes
import app.dialog.addCancelButton
import app.util.showDialog
import permission.PermissionRequest
import ru.FoodSoul.KrasnodarNet.R
import java.io.File

/**
 * Фото из галереи или с камеры: спрашивает разрешения, запускает выбор и сохраняет снимок в файл
 */
class PhotoPicker(
    private val context: Context,
    private val storagePermission: PermissionRequest,
    private val cameraPermission: PermissionRequest
) {

    private var onPhotoRemoved: (() -> Unit)? = null
    /**
     * Must be set before showPicker is used. While it is null, a permitted choice launches
     * nothing.
     */
    private var onLaunch: ((intent: Intent, requestCode: Int) -> Unit)? = null

    fun setOnPhotoRemovedListener(listener: () -> Unit) {
        onPhotoRemoved = listener
    }

    fun setOnLaunchListener(listener: (intent: Intent, requestCode: Int) -> Unit) {
        onLaunch = listener
    }

    /**
     * Launches through an Activity Result launcher instead of through onLaunch.
     */
    fun launchForResult(intent: Intent, launcher: ActivityResultLauncher<Intent>) = launcher.launch(intent)

    fun showPicker(hasPhoto: Boolean) {
        context.showDialog(R.string.photo_choose) {
            addButtonWithRes(R.string.photo_gallery, TAG_GALLERY) {
                storagePermission.request {
                    onLaunch?.invoke(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
                }
            }
            addButtonWithRes(R.string.photo_camera, TAG_CAMERA) {
                cameraPermission.request { onLaunch?.invoke(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA) }
            }
            if (hasPhoto) addButtonWithRes(R.string.photo_remove, TAG_REMOVE) { onPhotoRemoved?.invoke() }
            addCancelButton {}
        }
    }

    /** Файл выбранного фото или снимка, null - если выбор отменён */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?): File? {
        // A cancelled pick or missing data returns null.
        if (resultCode != Activity.RESULT_OK || data == null) return null
        // Each call names a new file from the current time in milliseconds. Creating a File object
        // only names it, so nothing is written on the early returns.
        val file = File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        when (requestCode) {
            REQUEST_GALLERY -> {
                val uri = data.data ?: return null
                val input = context.contentResolver.openInputStream(uri) ?: return null
                // Copies the picked content byte for byte, and use closes both streams.
                input.use { source -> file.outputStream().use { source.copyTo(it) } }
            }
            REQUEST_CAMERA -> {
                @Suppress("DEPRECATION")
                val bitmap = data.extras?.get("data") as? Bitmap ?: return null
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            else -> return null
        }
        return file
    }

    companion object {
        const val REQUEST_GALLERY = 146
        const val REQUEST_CAMERA = 147
        const val TAG_GALLERY = "photo_gallery"
        const val TAG_CAMERA = "photo_camera"
        const val TAG_REMOVE = "photo_remove"
    }
}
