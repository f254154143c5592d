// Stand-in for Google Maps' model classes (com.google.android.gms:play-services-maps, served without a map under
// Robolectric): LatLng, LatLngBounds, CameraPosition, MapStyleOptions and BitmapDescriptor(Factory), only the members
// the app and android-maps-utils' PolyUtil use.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Unlike Maps' LatLng, this has no equals and no latitude clamping or longitude wrapping.
 */
class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    val center: LatLng
        get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = ArrayList<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build() = LatLngBounds(
            LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
        )
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class CameraPosition(val target: LatLng, val zoom: Float)

class MapStyleOptions(val json: String)

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}
