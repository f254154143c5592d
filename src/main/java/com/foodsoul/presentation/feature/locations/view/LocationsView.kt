/*
 * Lets the user pick a city from a flat list built from every country in a LocationsResponse, and
 * saves the pick to LocationPrefs. Three panes (progress, list, error) are switched by
 * showLoading, showErrorState and showContent, and errorShown records which pane to restore.
 * setLocations stores the countries and phone formats and rebuilds the (country, city) list that
 * CityAdapter reads. updateSelection matches the saved choice against fresh data. A tapped row
 * goes to onCityClick, which only passes the city to the listener. Saving happens in selectCity,
 * which also records in locationsViewState how the new choice differs from the saved one.
 */
package com.foodsoul.presentation.feature.locations.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.LocationPrefs
import app.sheet.ActionListener
import app.util.getStringOrEmpty
import app.util.setGone
import app.util.setVisible
import app.util.updateVisibility
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.LocationViewState
import com.foodsoul.data.ws.response.LocationsResponse
import ru.FoodSoul.KrasnodarNet.R

/**
 * Выбор города (со страной, если стран несколько); выбор сохраняется в LocationPrefs
 */
class LocationsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ActionListener {

    /** Что изменилось после выбора города; null, пока город не выбран на этом экране */
    var locationsViewState: LocationViewState? = null
        private set

    private val list: RecyclerView
    private val progress: View
    private val errorView: View

    /**
     * One entry per city, paired with its own country, in server order; adapter positions index
     * straight into this list.
     */
    private var cities: List<Pair<Country, City>> = emptyList()
    /**
     * Set by setLocations; when true, each row shows its country name under the city name.
     */
    private var multipleCountries = false
    /**
     * Id of the city that shows the pin icon; null means no row shows it.
     */
    private var selectedCityId: Int? = null
    /**
     * Set by showErrorState and cleared by showContent; onDismiss and needsReload read it.
     */
    private var errorShown = false

    private var citySelectedListener: ((City) -> Unit)? = null
    private var messageListener: ((String) -> Unit)? = null

    init {
        View.inflate(context, R.layout.custom_locations, this)
        list = findViewById(R.id.locationsList)
        progress = findViewById(R.id.locationsProgress)
        errorView = findViewById(R.id.locationsError)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = CityAdapter()
    }

    fun showLoading() {
        progress.setVisible()
        list.setGone()
        errorView.setGone()
    }

    fun showErrorState() {
        errorShown = true
        progress.setGone()
        list.setGone()
        errorView.setVisible()
    }

    fun showContent() {
        errorShown = false
        progress.setGone()
        errorView.setGone()
        list.setVisible()
    }

    fun setLocations(response: LocationsResponse) {
        // A missing data block or a missing country list gives an empty list, so the screen shows
        // no rows instead of failing.
        val countries = response.data?.countries.orEmpty()
        LocationPrefs.setCountries(countries)
        LocationPrefs.setPhoneFormats(response.data?.phoneFormats)
        multipleCountries = countries.size > 1
        // Example: country A with cities 1 and 2 and country B with city 3 give [(A,1), (A,2),
        // (B,3)]; a country with a null city list adds nothing.
        cities = countries.flatMap { country -> country.cityList.orEmpty().map { country to it } }
        list.adapter?.notifyDataSetChanged()
    }

    /** Сохранённые страна и город берутся из нового списка; выбранный город отмечается */
    fun updateSelection(response: LocationsResponse) {
        // Matches by id only, so a saved country that is missing from the new response leaves both
        // country and city null.
        val country = response.data?.countries?.find { it.id == LocationPrefs.getCountry()?.id }
        val city = country?.cityList?.find { it.id == LocationPrefs.getSelectedCity()?.id }
        // Prefs are overwritten only when the saved city is still present, so the fresh objects
        // replace the stored ones; otherwise prefs stay as they were but no pin is shown.
        if (city != null) {
            LocationPrefs.setCountry(country)
            LocationPrefs.setCity(city)
        }
        selectedCityId = city?.id
        list.adapter?.notifyDataSetChanged()
    }

    fun selectCity(city: City) {
        // Precondition: city must be in the current list, because first throws
        // NoSuchElementException when nothing matches.
        val country = cities.first { it.second.id == city.id }.first
        val prevCity = LocationPrefs.getSelectedCity()
        // The order of checks matters. Example: saved city 5 in country 1, new city 7 in country 2
        // gives CHANGED_COUNTY, not CHANGED_CITY; with no saved city the result is FIRST_START
        // whatever the country.
        locationsViewState = when {
            prevCity == null -> LocationViewState.FIRST_START
            LocationPrefs.getCountry()?.id != country.id -> LocationViewState.CHANGED_COUNTY
            prevCity.id != city.id -> LocationViewState.CHANGED_CITY
            else -> LocationViewState.CHANGED_NOTHING
        }
        LocationPrefs.setCountry(country)
        LocationPrefs.setCity(city)
        // The district and pickup address belong to the previous city, so any real change clears
        // them, first start included.
        if (locationsViewState != LocationViewState.CHANGED_NOTHING) {
            LocationPrefs.setDistrict(null)
            LocationPrefs.setPickupAddress(null)
        }
        selectedCityId = city.id
        list.adapter?.notifyDataSetChanged()
    }

    /**
     * FIRST_START and CHANGED_NOTHING both give false.
     */
    fun isCityChanged(): Boolean =
        locationsViewState == LocationViewState.CHANGED_CITY || locationsViewState == LocationViewState.CHANGED_COUNTY

    /** Уйти с экрана можно, если город уже был выбран раньше */
    fun canGoBack(): Boolean = LocationPrefs.getSelectedCity() != null

    /** Список не загрузился, при возврате на экран его надо загрузить снова */
    fun needsReload(): Boolean = errorShown

    fun setOnCitySelectedListener(listener: (City) -> Unit) {
        citySelectedListener = listener
    }

    fun setOnMessageListener(listener: (String) -> Unit) {
        messageListener = listener
    }

    fun setOnRetryListener(listener: () -> Unit) {
        findViewById<View>(R.id.locationsRetry).setOnClickListener { listener() }
    }

    /**
     * ActionListener hooks: a sheet action shows the spinner, and onDismiss puts back the error or
     * list pane depending on errorShown.
     */
    override fun onAction() {
        showLoading()
    }

    override fun onDismiss() {
        if (errorShown) showErrorState() else showContent()
    }

    private fun onCityClick(city: City) {
        // A city that has neither districts nor pickup addresses is not passed on; the listener
        // gets the unavailable-city text instead.
        if (city.districts.isNullOrEmpty() && city.pickupAddresses.isNullOrEmpty()) {
            messageListener?.invoke(getStringOrEmpty(R.string.locations_city_unavailable))
        } else {
            citySelectedListener?.invoke(city)
        }
    }

    private inner class CityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = cities.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_search_location_list, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (country, city) = cities[position]
            val view = holder.itemView
            view.findViewById<ImageView>(R.id.item_location_icon).apply {
                setImageResource(R.drawable.ic_mappin)
                // Only the row whose city id equals selectedCityId shows the pin; the others are
                // hidden with makeInvisible = true.
                updateVisibility(city.id == selectedCityId, makeInvisible = true)
            }
            view.findViewById<TextView>(R.id.item_location_name).text = city.name
            view.findViewById<TextView>(R.id.item_location_description).apply {
                text = country.name
                updateVisibility(multipleCountries)
            }
            // Set again on each bind, so a recycled holder acts on the city at its current
            // position.
            view.setOnClickListener { onCityClick(city) }
        }
    }
}
