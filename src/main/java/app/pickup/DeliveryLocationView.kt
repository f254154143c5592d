/*
 * Map of the saved city. The map inside is set up through setup, which reads the city once and
 * registers an init callback. That callback draws the districts and centres the camera on the
 * first polygon of the first district, and/or shows the pickup points. The select listeners are
 * handed straight to the map.
 */
package app.pickup

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.geo.GeoUtils
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import geolocation.GeolocationMapView

/**
 * Карта выбранного города: районы доставки и (или) точки самовывоза
 */
class DeliveryLocationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val mapView = GeolocationMapView(context).also { addView(it) }

    fun setSelectAddressListener(listener: (PickupAddress) -> Unit) {
        mapView.selectPickupAddressListener = listener
    }

    fun setSelectDistrictListener(listener: (District, String) -> Unit) {
        mapView.selectDistrictListener = listener
    }

    fun setup(showPickups: Boolean, showDistricts: Boolean) {
        // The city is read when setup runs, not when the map is ready, so a later change needs
        // another setup call.
        val city = LocationPrefs.getSelectedCity()
        mapView.mapOnInit = {
            if (showDistricts) {
                mapView.drawDistricts(city)
                city?.districts?.firstOrNull()?.polygons?.coordinates?.firstOrNull()?.let { polygon ->
                    val points = polygon.map { GeoCoordinates(it[0].toDouble(), it[1].toDouble()) }
                    // The camera goes to the centroid of that one polygon at zoom 11. Without
                    // districts or polygons, the camera is not moved.
                    mapView.moveCamera(GeoUtils.polygonCentroid(points), DISTRICTS_ZOOM)
                }
            }
            if (showPickups) {
                mapView.showPickupAddresses(city?.pickupAddresses)
            }
        }
        // mapOnInit is assigned before initialize, so the callback is in place when init finishes.
        mapView.initialize()
    }

    private companion object {
        const val DISTRICTS_ZOOM = 11f
    }
}
