/*
 * Hosts an embedded Google map that draws delivery districts or pickup points and reports the
 * user's choices through listener properties. initialize creates and starts the inner
 * NestedMapView unless ON_CREATE has already been forwarded, then fetches the GoogleMap
 * asynchronously, configures it and fires mapOnInit. Until that callback runs, googleMap is null,
 * so drawing, camera and padding calls do nothing. Lifecycle events are passed on to the inner map
 * view, and orientation changes resize its height.
 */
package geolocation

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import config.MapSize
import app.geo.GeoUtils
import prefs.MapStyle
import app.scale.LayoutScale
import app.util.bindView
import app.util.isNotEmptyCollection
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolygonOptions
import com.maps.NestedMapView
import ru.FoodSoul.KrasnodarNet.R
import mapview.BaseMapView

class GeolocationMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseMapView(context, attrs, defStyleAttr) {

    /**
     * Set only by the ON_CREATE branch of onLifecycleEvent; while it is false, initialize calls
     * onCreate and onStart on the map view itself.
     */
    private var created = false
    /**
     * Assigned only inside the getMapAsync callback, so it stays null until the map is ready.
     */
    private var googleMap: GoogleMap? = null
    override var cameraMoveListener: ((GeoCoordinates) -> Unit)? = null
    override var selectAddressListener: ((GeoCoordinates, List<District>) -> Unit)? = null
    override var selectPickupAddressListener: ((PickupAddress) -> Unit)? = null
    override var selectDistrictListener: ((District, String) -> Unit)? = null
    override var mapOnInit: (() -> Unit)? = null


    private val geolocationGoogleMap by bindView<NestedMapView>(R.id.geolocationGoogleMap)

    /**
     * -1 matches no Configuration orientation value, so the first adjustMapHeight call with a real
     * orientation always sets the height.
     */
    private var currentOrientation = -1

    /**
     * Markers from the last showPickupAddresses call with a non-empty list; showMarkerInfo
     * searches these.
     */
    private var pickupMarkers: List<Marker> = emptyList()

    init {
        inflate(context, R.layout.custom_dialog_geolocation_google_map, this)
    }

    /**
     * Height is recomputed only when the orientation actually changes, as MapSize height divided
     * by LayoutScale.factor; if the params are not LinearLayout params the height is left as is,
     * but the orientation is still recorded.
     */
    private fun adjustMapHeight(orientation: Int?) {
        if (orientation != null && currentOrientation != orientation) {
            val params = geolocationGoogleMap.layoutParams as? LinearLayout.LayoutParams
            params?.height = (MapSize.getMapHeight(context) / LayoutScale.factor).toInt()
            currentOrientation = orientation
        }
    }

    private fun registerCameraMoveListener(googleMap: GoogleMap) {
        googleMap.setOnCameraMoveListener {
            val target = googleMap.cameraPosition.target
            cameraMoveListener?.invoke(GeoCoordinates(target.latitude, target.longitude))
        }
    }

    private fun configureMap(googleMap: GoogleMap) {
        googleMap.uiSettings.isCompassEnabled = false
        // The my-location layer is shown only when location permission is not reported as denied.
        googleMap.isMyLocationEnabled = !GeoUtils.isLocationPermissionDenied(context)
        googleMap.setMapStyle(MapStyleOptions(MapStyle.getMapStyleJson()))
        registerCameraMoveListener(googleMap)
    }

    @SuppressLint("PotentialBehaviorOverride")
    override fun drawDistricts(city: City?) {
        val googleMap = googleMap ?: return
        val districts = city?.districts

        val centroids = ArrayList<LatLng>()

        districts?.forEach { district ->
            val districtName = district.name
            // The colour is a hex string without '#', used opaque for the stroke and with a 40
            // alpha prefix for the fill: "FF0000" gives stroke #FF0000 and fill #40FF0000, about
            // 25% opacity; a string Color.parseColor cannot read throws.
            val districtColor: String = district.polygons?.color ?: "FFFFFF"

            // Each polygon is a list of [latitude, longitude] string pairs
            val coordinatesList: List<List<List<String>>>? = district.polygons?.coordinates
            coordinatesList?.forEach { polygonPoints ->
                val options = PolygonOptions().apply {
                    strokeWidth(3f)
                    strokeColor(Color.parseColor("#$districtColor"))
                    fillColor(Color.parseColor("#40$districtColor"))
                }
                // Each point is read as [latitude, longitude]; a string that is not a number
                // throws NumberFormatException.
                polygonPoints.forEach { coords ->
                    options.add(LatLng(coords[0].toDouble(), coords[1].toDouble()))
                }
                // The centroid is computed per polygon, so a district with several polygons gets
                // one name label for each polygon.
                val centroid = GeoUtils.polygonCentroid(
                    options.points.map { point -> GeoCoordinates(point.latitude, point.longitude) }
                )
                val centroidLatLng = LatLng(centroid.latitude, centroid.longitude)
                centroids.add(centroidLatLng)
                MapUtils.createMarker(
                    context = context,
                    location = MapUtils.toGeoCoordinates(centroidLatLng),
                    text = districtName,
                    padding = 15,
                    fontSize = 12,
                    color = Color.parseColor("#$districtColor"),
                    snippet = district.id.toString()
                )?.let { markerOptions ->
                    val marker = googleMap.addMarker(markerOptions)
                    // Both the label marker and the polygon carry the district id as their tag,
                    // which the click listeners below use to find the district.
                    marker?.tag = district.id
                }

                val polygon = googleMap.addPolygon(options)
                polygon.tag = district.id
                polygon.isClickable = true
            }
        }

        // Replaces any info-window click listener already on the map, including the pickup one
        // from showPickupAddresses.
        googleMap.setOnInfoWindowClickListener { marker ->
            marker.showInfoWindow()
            val districtTag = marker.tag
            val district = districts?.find { it.id == districtTag }
            district?.let {
                selectDistrictListener?.invoke(it, "FROM_POPUP")
            }
        }

        if (districts != null) {
            googleMap.setInfoWindowAdapter(
                DistrictInfoWindowAdapter(context, districts)
            )
        }

        // A tap on a district polygon reports it with "FROM_POLYGON", while a tap on a label's
        // info window reports "FROM_POPUP".
        googleMap.setOnPolygonClickListener { polygon ->
            val districtTag = polygon.tag
            val district = districts?.find { it.id == districtTag }
            district?.let {
                selectDistrictListener?.invoke(it, "FROM_POLYGON")
            }
        }
    }

    @SuppressLint("PotentialBehaviorOverride")
    override fun showPickupAddresses(pickups: List<PickupAddress>?) {
        val googleMap = googleMap ?: return

        // A null or empty list adds no markers and keeps the previous pickupMarkers, yet the
        // info-window click listener below is still replaced.
        if (pickups != null && pickups.isNotEmptyCollection()) {
            pickupMarkers = MapUtils.addPickupMarkers(context, googleMap, pickups)
        }

        googleMap.setOnInfoWindowClickListener { marker ->
            marker.showInfoWindow()
            // marker.tag holds the pickup id that addPickupMarkers assigned.
            pickups?.find { it.id == marker.tag }?.let {
                selectPickupAddressListener?.invoke(it)
            }
        }
    }

    override fun showMarkerInfo(title: String) {
        // Matches on the marker title, which addPickupMarkers sets to the pickup name; if two
        // pickups share a name, the first marker wins.
        pickupMarkers.firstOrNull { it.title == title }?.showInfoWindow()
    }

    override fun moveCamera(latLng: GeoCoordinates, zoom: Float) {
        googleMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    latLng.latitude,
                    latLng.longitude
                ),
                zoom
            )
        )
    }

    override fun initialize() {
        if (!created) {
            geolocationGoogleMap.onCreate(null)
            geolocationGoogleMap.onStart()
        }
        adjustMapHeight(context.resources.configuration.orientation)
        // The map request is posted to the view's message queue; the callback stores the map
        // before configuring it and firing mapOnInit, so drawing from mapOnInit works.
        geolocationGoogleMap.post {
            geolocationGoogleMap.getMapAsync {
                googleMap = it
                configureMap(it)
                mapOnInit?.invoke()
            }
        }
    }

    override fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Guards against calling onCreate twice on the map view when ON_CREATE is
                // delivered again.
                if (created) return
                geolocationGoogleMap.onCreate(null)
                created = true
            }

            Lifecycle.Event.ON_START -> geolocationGoogleMap.onStart()
            Lifecycle.Event.ON_RESUME -> geolocationGoogleMap.onResume()
            Lifecycle.Event.ON_PAUSE -> geolocationGoogleMap.onPause()
            Lifecycle.Event.ON_STOP -> geolocationGoogleMap.onStop()
            Lifecycle.Event.ON_DESTROY -> geolocationGoogleMap.onDestroy()
            else -> {}
        }
    }

    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        googleMap?.setPadding(left, top, right, bottom)
    }

    /**
     * A null configuration leaves the map height unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        adjustMapHeight(newConfig?.orientation)
    }
}
