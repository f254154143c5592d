// Stand-in for Google Maps' Marker, MarkerOptions, Polygon and PolygonOptions (com.google.android.gms:play-services-maps):
// only the members the app calls. A marker's info window is what the map's InfoWindowAdapter builds for it.
package com.google.android.gms.maps.model

import android.view.View
import com.google.android.gms.maps.GoogleMap

class MarkerOptions {
    var position: LatLng? = null
    var title: String? = null
    var snippet: String? = null
    var icon: BitmapDescriptor? = null

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    /**
     * The anchor is ignored.
     */
    fun anchor(u: Float, v: Float) = this
}

class Marker internal constructor(private val map: GoogleMap, val id: String, options: MarkerOptions) {
    val position: LatLng = options.position ?: LatLng(0.0, 0.0)
    val title: String? = options.title
    val snippet: String? = options.snippet
    var tag: Any? = null

    /** The info window shown over the marker, null while it is hidden. */
    var infoWindow: View? = null
        private set

    /**
     * With no adapter this stays null, while Maps shows the title and snippet.
     */
    fun showInfoWindow() {
        infoWindow = map.infoWindowOf(this)
    }
}

class PolygonOptions {
    val points = ArrayList<LatLng>()

    fun add(point: LatLng) = apply { points.add(point) }
    fun strokeWidth(width: Float) = this
    fun strokeColor(color: Int) = this
    fun fillColor(color: Int) = this
}

class Polygon internal constructor(val points: List<LatLng>) {
    var tag: Any? = null
    var isClickable = false
}
