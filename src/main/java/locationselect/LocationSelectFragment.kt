/*
 * Searches addresses by text and turns a chosen result into a new address. The search action of
 * the field runs a GeoSearchRequest through the injected RequestManager, and the results are
 * extracted by GeoResponseParser and shown by LocationAdapter. Picking a result that has
 * coordinates builds an Address from its name and position. This screen is then replaced with the
 * address details screen, which receives the return item from arguments.
 */
package locationselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.branch.select.InjectedFragment
import app.geo.GeoResponseParser
import app.navigation.ScreenFactory
import app.observer.ReportingObserver
import app.search.location.LocationAdapter
import app.util.getAppComponent
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.data.ws.response.GeoResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.google.gson.Gson
import di.AppComponent
import network.RequestManager
import ru.FoodSoul.KrasnodarNet.R
import javax.inject.Inject

/**
 * Поиск нового адреса доставки геокодером; выбранный адрес дополняется на экране адреса
 */
class LocationSelectFragment : InjectedFragment() {

    /**
     * Filled by appComponent.inject and must be set before search runs.
     */
    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Created together with the fragment. Item clicks go to selectAddress.
     */
    private val adapter = LocationAdapter(::selectAddress)

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_location_select, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FSToolbar>(R.id.locationSelectToolbar).apply {
            setTitle(R.string.location_select_title)
            setNavigationClickListener { getAppComponent().exit() }
        }
        view.findViewById<RecyclerView>(R.id.locationSelectList).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // Only IME_ACTION_SEARCH starts a search and is reported as handled. Other actions return
        // false, so their default handling continues.
        view.findViewById<EditText>(R.id.locationSelectSearch).setOnEditorActionListener { field, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(field.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    private fun search(query: String) {
        val observer = ReportingObserver<GeoResponse>().apply {
            // Each raw result is written back to JSON and read as a GeoAddress, turning the
            // generic structure into a typed object. A missing list shows an empty result.
            setOnSuccess { response ->
                val gson = Gson()
                adapter.setItems(GeoResponseParser.findList(response).orEmpty().map {
                    gson.fromJson(gson.toJson(it), GeoAddress::class.java)
                })
            }
        }
        // The request goes through the injected RequestManager, and the observer receives its
        // result.
        requestManager.executeForeignRequest(GeoSearchRequest(query), observer)
    }

    private fun selectAddress(geoAddress: GeoAddress?) {
        // Results without coordinates are ignored.
        val coordinates = geoAddress?.coordinates ?: return
        // Only the street and coordinates are filled, and all other fields keep their defaults.
        val address = Address(
            street = geoAddress.name,
            latitude = coordinates.latitude,
            longitude = coordinates.longitude
        )
        val returnMenuTypeItem = arguments?.getSerializable(EXTRA_RETURN_ITEM) as? ReturnMenuTypeItem
        // As in GeoSearchFragment, exit runs first, so the details screen, opened with
        // clearContainer false, takes this screen's place.
        getAppComponent().exit()
        getAppComponent().navigateTo(ScreenFactory.addressDetailsScreen(address, returnMenuTypeItem), false)
    }

    companion object {
        private const val EXTRA_RETURN_ITEM = "EXTRA_RETURN_ITEM"

        fun newInstance(returnMenuTypeItem: ReturnMenuTypeItem?) = LocationSelectFragment().apply {
            arguments = Bundle().apply { putSerializable(EXTRA_RETURN_ITEM, returnMenuTypeItem) }
        }
    }
}
