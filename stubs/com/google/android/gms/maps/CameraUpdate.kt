// Stand-in for Google Maps' CameraUpdate and CameraUpdateFactory (com.google.android.gms:play-services-maps),
// which need Google Play services: only the members the app calls; an update moves the camera to a point.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float?)

object CameraUpdateFactory {

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)

    /**
     * Keeps the zoom, unlike Maps, which fits the bounds to size and padding.
     */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int, padding: Int) = CameraUpdate(bounds.center, null)
}
