// Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), which draws nothing without
// Google Play services: only the members the app calls. It keeps the markers and polygons added to it, the camera
// and the listeners; the renderer is not rebuilt, a tap on a polygon or an info window comes through tap(...).
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

class GoogleMap internal constructor() {

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    fun interface OnPolygonClickListener {
        fun onPolygonClick(polygon: Polygon)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    val markers = ArrayList<Marker>()
    val polygons = ArrayList<Polygon>()
    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
        private set

    private var cameraMoveListener: OnCameraMoveListener? = null
    private var infoWindowClickListener: OnInfoWindowClickListener? = null
    private var polygonClickListener: OnPolygonClickListener? = null
    private var infoWindowAdapter: InfoWindowAdapter? = null

    fun addMarker(options: MarkerOptions): Marker? = Marker(this, "m${markers.size}", options).also { markers.add(it) }

    fun addPolygon(options: PolygonOptions): Polygon = Polygon(options.points).also { polygons.add(it) }

    /**
     * Always true, with the style ignored; Maps returns false when the style fails to parse.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean = true

    /**
     * Padding is ignored here.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom ?: cameraPosition.zoom)
        cameraMoveListener?.onCameraMove()
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        cameraMoveListener = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun setOnPolygonClickListener(listener: OnPolygonClickListener?) {
        polygonClickListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    /** The info window the map would draw over [marker]. */
    fun infoWindowOf(marker: Marker): View? =
        infoWindowAdapter?.let { it.getInfoWindow(marker) ?: it.getInfoContents(marker) }

    /** A tap on a clickable polygon. */
    fun tap(polygon: Polygon) {
        if (polygon.isClickable) polygonClickListener?.onPolygonClick(polygon)
    }

    /** A tap on the info window of [marker]. */
    fun tap(marker: Marker) {
        infoWindowClickListener?.onInfoWindowClick(marker)
    }
}
