// Stand-in for Google Maps' MapView (com.google.android.gms:play-services-maps), which shows no map without
// Google Play services: only the members the app calls. It draws nothing and hands its one GoogleMap to getMapAsync.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

open class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val map = GoogleMap()

    /**
     * Calls back at once, unlike Maps, which calls back once the map is ready.
     */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
}
