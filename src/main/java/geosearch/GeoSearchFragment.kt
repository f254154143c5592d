/*
 * Lets the user pick an address point by moving a map. onViewCreated chooses a start point: the
 * one passed in arguments, or else the centroid of the first polygon of the selected city's first
 * district. After that, the camera callback keeps point equal to the map centre. confirmPoint
 * accepts the point only if it lies in one of the city's districts. It then copies the passed
 * address with the new coordinates and replaces this screen with the address details screen.
 */
package geosearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.branch.select.InjectedFragment
import app.dialog.addOkButton
import app.geo.GeoUtils
import app.navigation.ScreenFactory
import app.prefs.LocationPrefs
import app.util.getAppComponent
import app.util.showDialog
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import geolocation.GeolocationMapView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Точка адреса на карте: центр карты становится координатами адреса, адрес должен попасть в район доставки
 */
class GeoSearchFragment : InjectedFragment() {

    private var mapView: GeolocationMapView? = null
    /**
     * The current map centre, written by cameraMoveListener and read by confirmPoint.
     */
    private var point: GeoCoordinates? = null

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_geo_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FSToolbar>(R.id.geoSearchToolbar).apply {
            setTitle(R.string.geo_search_title)
            setNavigationClickListener { getAppComponent().exit() }
        }
        val districts = LocationPrefs.getSelectedCity()?.districts
        // Without a start point argument, the first two values of each polygon vertex become the
        // GeoCoordinates arguments in that order, and their centroid is used. If the city has no
        // districts or polygons, point stays null until the camera first moves.
        point = arguments?.getSerializable(EXTRA_START_POINT) as? GeoCoordinates
            ?: districts?.firstOrNull()?.polygons?.coordinates?.firstOrNull()
                ?.let { polygon -> GeoUtils.polygonCentroid(polygon.map { GeoCoordinates(it[0].toDouble(), it[1].toDouble()) }) }
        mapView = view.findViewById<GeolocationMapView>(R.id.geoSearchMap).apply {
            // Registered as a lifecycle observer, so the map view receives this fragment's
            // lifecycle events.
            lifecycle.addObserver(this)
            cameraMoveListener = { point = it }
            // Draws the selected city's districts and, when a start point exists, centres the map
            // on it at POINT_ZOOM.
            mapOnInit = {
                drawDistricts(LocationPrefs.getSelectedCity())
                point?.let { moveCamera(it, POINT_ZOOM) }
            }
            initialize()
        }
        view.findViewById<View>(R.id.geoSearchConfirm).setOnClickListener { confirmPoint() }
    }

    private fun confirmPoint() {
        // Nothing happens until a point is known.
        val point = point ?: return
        if (GeoUtils.findDistrict(point, LocationPrefs.getSelectedCity()?.districts) == null) {
            showDialog(R.string.geolocation_point_choose_error) { addOkButton {} }
            return
        }
        // Keeps every field of the passed address, or of a blank Address when none was passed, and
        // swaps in the latitude and longitude of the map point.
        val address = (arguments?.getSerializable(EXTRA_ADDRESS) as? Address ?: Address()).run {
            Address(id, name, street, house, apartment, entrance, floor, point.latitude, point.longitude)
        }
        val returnMenuTypeItem = arguments?.getSerializable(EXTRA_RETURN_ITEM) as? ReturnMenuTypeItem
        // exit removes this screen first, so the details screen, opened with clearContainer false,
        // takes its place.
        getAppComponent().exit()
        getAppComponent().navigateTo(ScreenFactory.addressDetailsScreen(address, returnMenuTypeItem), false)
    }

    companion object {
        private const val EXTRA_START_POINT = "EXTRA_START_POINT"
        private const val EXTRA_ADDRESS = "EXTRA_ADDRESS"
        private const val EXTRA_RETURN_ITEM = "EXTRA_RETURN_ITEM"
        private const val POINT_ZOOM = 15f

        fun newInstance(
            startPoint: GeoCoordinates?,
            startType: GeoSearchStartType,
            address: Address?,
            returnMenuTypeItem: ReturnMenuTypeItem?
        ) = GeoSearchFragment().apply {
            arguments = Bundle().apply {
                putSerializable(EXTRA_START_POINT, startPoint)
                putSerializable(EXTRA_ADDRESS, address)
                putSerializable(EXTRA_RETURN_ITEM, returnMenuTypeItem)
            }
        }
    }
}
