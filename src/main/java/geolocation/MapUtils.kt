/*
 * Holds shared map helpers: a one-shot device location lookup, GeoCoordinates/LatLng conversion,
 * district label markers, a point-in-polygon test and pickup marker placement.
 * requestLocationUpdates uses the cached last location when there is one, and otherwise subscribes
 * to updates that it removes after the first result. addPickupMarkers adds the markers, installs
 * the info window adapter and moves the camera to show them, returning the markers that
 * GeolocationMapView keeps for showMarkerInfo.
 */
package geolocation

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import config.MapSize
import app.geo.GeoUtils
import app.util.ImageCompressor
import app.prefs.SettingsPrefs
import app.util.getAccentColor
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.pickup.PickupAddress
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.PolyUtil
import ru.FoodSoul.KrasnodarNet.R

object MapUtils {

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(context: Context, locationListener: (Location) -> Unit) {
        // When GeoUtils reports the permission denied at the check below, the method returns after
        // this request and the listener is not called.
        val locationPermissionRequester = LocationPermissionRequester(context)
        locationPermissionRequester.request()

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

        // High accuracy, every 10 s and no faster than 5 s; because the callback unsubscribes
        // itself, normally only one fix is delivered.
        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 10_000L
            fastestInterval = 5_000L
        }

        // Declared as a nullable var first so the callback object can refer to itself and remove
        // its own subscription.
        var locationCallback: LocationCallback? = null
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                locationResult.lastLocation?.let(locationListener)
                locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
            }
        }

        if (GeoUtils.isLocationPermissionDenied(context)) {
            return
        }
        // A cached location is passed straight to the listener; a null one starts live updates
        // delivered on the main looper.
        fusedLocationClient.lastLocation.addOnSuccessListener {
            if (it != null) {
                locationListener.invoke(it)
            } else {
                fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper()
                )
            }
        }
    }

    /**
     * A null input maps to latitude 0, longitude 0, as in toGeoCoordinates.
     */
    private fun toLatLng(geoC: GeoCoordinates?) =
        if (geoC == null) {
            LatLng(0.0, 0.0)
        } else {
            LatLng(geoC.latitude, geoC.longitude)
        }

    fun toGeoCoordinates(geoC: LatLng?) =
        if (geoC == null) {
            GeoCoordinates(0.0, 0.0)
        } else {
            GeoCoordinates(geoC.latitude, geoC.longitude)
        }

    /**
     * The bitmap comes from GeoUtils; the anchor (0.5, 1) puts the bottom centre of the icon on
     * the location, the snippet is set only outside geolocation mode, and null is returned
     * whenever GeoUtils returns null.
     */
    fun createMarker(
        context: Context?,
        location: GeoCoordinates?, // Centroid
        text: String?,
        padding: Int,
        fontSize: Int,
        color: Int,
        snippet: String
    ): MarkerOptions? =
        GeoUtils.createMarker(
            context = context,
            location = location,
            text = text,
            padding = padding,
            fontSize = fontSize,
            color = color
        )?.let { markerArgs ->
            MarkerOptions().position(toLatLng(markerArgs.location))
                .icon(BitmapDescriptorFactory.fromBitmap(markerArgs.bitmap)).anchor(0.5f, 1f)
                .apply { if (!SettingsPrefs.isGeolocationMode) snippet(snippet) }
        }

    /**
     * Edges are treated as geodesic (great-circle) segments, the final true argument to
     * PolyUtil.containsLocation.
     */
    fun isPointInside(point: GeoCoordinates, points: List<GeoCoordinates>): Boolean {
        val polygon = points.map { LatLng(it.latitude, it.longitude) }
        return PolyUtil.containsLocation(
            point.latitude,
            point.longitude,
            polygon,
            true
        )
    }

    @SuppressLint("PotentialBehaviorOverride")
    fun addPickupMarkers(context: Context, googleMap: GoogleMap, addresses: List<PickupAddress>): List<Marker> {
        // An empty list returns at once, leaving the map's info window adapter and camera
        // unchanged.
        if (addresses.isEmpty()) return emptyList()

        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_mappin_wide)
        drawable?.setTint(context.getAccentColor())
        val markerBitmap = drawable?.let { ImageCompressor.toBitmap(it) }
        val markers = arrayListOf<Marker>()
        val boundsBuilder = LatLngBounds.builder()

        addresses.forEach { pickup ->
            val coordinates = pickup.coordinates
            // Only pickups whose coordinates pass areInitCoordinates get a marker and widen the
            // bounds; a null latitude or longitude is read as 0.
            if (coordinates != null && coordinates.areInitCoordinates()) {
                val latLng = LatLng((coordinates.latitude ?: 0f).toDouble(), (coordinates.longitude ?: 0f).toDouble())
                boundsBuilder.include(latLng)

                val marker = googleMap.addMarker(
                    MarkerOptions()
                        .position(latLng)
                        .snippet(pickup.id.toString())
                        .title(pickup.name)
                        .apply {
                            markerBitmap?.let { icon(BitmapDescriptorFactory.fromBitmap(it)) }
                        }
                )
                marker?.let {
                    it.tag = pickup.id

                    markers.add(marker)
                }
            }
        }

        // The adapter is installed even when no pickup had usable coordinates.
        googleMap.setInfoWindowAdapter(
            PickupInfoWindowAdapter(context, addresses)
        )

        val resources = context.resources
        val padding = resources.getDimensionPixelOffset(R.dimen.about_camera_height)

        // Worked example: a 200 px about_camera_height gives shiftBottom 20. The four-argument
        // newLatLngBounds takes width, height and padding, so screenPadding is passed as the
        // width, padding as the height and shiftBottom as the edge padding.
        val shiftBottom = padding * 0.1
        val screenPadding = MapSize.getMapPadding(context)

        when {
            // Two or more markers fit the camera to their bounds, a single marker gets zoom 15 on
            // its position, and with none the camera stays where it is.
            markers.size > 1 -> {
                googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        boundsBuilder.build(),
                        screenPadding,
                        padding,
                        shiftBottom.toInt()
                    )
                )
            }

            markers.size == 1 -> googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(markers[0].position, 15f)
            )
        }
        return markers
    }
}
