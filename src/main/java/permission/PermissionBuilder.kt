/*
 * Runs an action once all of a fragment's permissions are granted. PermissionBuilder only carries
 * the fragment and names into a PermissionRequest, which registers its launcher when it is
 * constructed. request runs the action at once if everything is already granted. Otherwise it
 * stores the action and asks the user, running it only if every answer is a grant.
 */
package permission

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Запрос разрешений экрана; создаётся вместе с видом экрана
 */
class PermissionBuilder private constructor(private val fragment: Fragment, private val permissions: Array<out String>) {

    fun build(): PermissionRequest = PermissionRequest(fragment, permissions)

    companion object {
        fun create(fragment: Fragment, vararg permissions: String): PermissionBuilder = PermissionBuilder(fragment, permissions)
    }
}

/**
 * Выполняет действие, когда все разрешения выданы; недостающие спрашивает у пользователя
 */
class PermissionRequest(fragment: Fragment, private val permissions: Array<out String>) {

    private val context = fragment.requireContext()
    private var onGranted: (() -> Unit)? = null
    /**
     * An empty result also counts as granted, since all() on no values is true.
     */
    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.all { it }) onGranted?.invoke()
    }

    fun request(onGranted: () -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
            return
        }
        this.onGranted = onGranted
        launcher.launch(arrayOf(*permissions))
    }
}
