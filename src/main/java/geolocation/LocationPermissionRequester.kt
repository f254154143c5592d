/*
 * Asks for fine and coarse location permission only when the given context is an Activity and
 * GeoUtils reports the permission as denied. Otherwise request does nothing.
 */
package geolocation

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat
import app.geo.GeoUtils

/**
 * Запрос разрешения на определение местоположения
 */
class LocationPermissionRequester(private val context: Context) {

    fun request() {
        val activity = context as? Activity ?: return
        if (GeoUtils.isLocationPermissionDenied(context)) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_CODE
            )
        }
    }

    companion object {
        /**
         * The answer reaches the activity's onRequestPermissionsResult with this code.
         */
        private const val REQUEST_CODE = 148
    }
}
