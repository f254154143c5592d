/*
 * Lets the user pick a location from a list, filter it by name in a search bar, or jump to the
 * district map. The full list lives in items, and the adapter shows only shownItems, which filter
 * rebuilds from items. Callers set the items, the map flag and the listeners, then call setup(),
 * which attaches the adapter and shows everything. Changes to the search text refilter on every
 * keystroke.
 */
package app.locations

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ScreenFactory
import app.util.getAppComponent
import app.util.hideKeyboard
import app.util.updateVisibility
import com.foodsoul.data.dto.locations.LocationModel
import ru.FoodSoul.KrasnodarNet.R

/**
 * Список для выбора местоположения (района): поиск по названию и переход к выбору на карте
 */
class LocationListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val searchBar: View
    private val searchField: EditText
    private val mapButton: View
    private val list: RecyclerView

    /**
     * Holds a copy of all locations; shownItems holds the filtered subset the adapter reads.
     */
    private val items = ArrayList<LocationModel>()
    private val shownItems = ArrayList<LocationModel>()
    private var showMap = false
    private var onItemSelected: ((String?) -> Unit)? = null
    private var onSearchModeChanged: ((Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.custom_location_list, this)
        searchBar = findViewById(R.id.locationListSearchBar)
        searchField = findViewById(R.id.locationListSearch)
        mapButton = findViewById(R.id.locationListMap)
        list = findViewById(R.id.locationListItems)
        findViewById<View>(R.id.locationListSearchClose).setOnClickListener { setSearchMode(false) }
        mapButton.setOnClickListener {
            // Opens the map with districts and without pickups; the second argument to navigateTo
            // is false.
            getAppComponent().navigateTo(ScreenFactory.pickUpMapScreen(showPickups = false, showDistricts = true), false)
        }
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit refilters, including the clearing done in setSearchMode(false).
            override fun afterTextChanged(s: Editable?) = filter(s?.toString().orEmpty())
        })
    }

    fun setShowMap(showMap: Boolean) {
        this.showMap = showMap
    }

    /**
     * Copies the list, so later changes to the caller's list have no effect. Nothing is redrawn
     * until filter runs through setup or the search field.
     */
    fun setItems(items: MutableList<LocationModel>) {
        this.items.clear()
        this.items.addAll(items)
    }

    fun setOnItemSelected(listener: (String?) -> Unit) {
        onItemSelected = listener
    }

    fun setOnSearchModeChanged(listener: (Boolean) -> Unit) {
        onSearchModeChanged = listener
    }

    /**
     * Needs the items and map flag set beforehand. Filtering with an empty query shows all items.
     */
    fun setup() {
        mapButton.updateVisibility(showMap)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = LocationListAdapter()
        filter("")
    }

    /**
     * When disabled, clearing the text refilters to the full list before the keyboard hides. The
     * listener hears both on and off.
     */
    fun setSearchMode(enabled: Boolean) {
        searchBar.updateVisibility(enabled)
        if (enabled) {
            searchField.requestFocus()
        } else {
            searchField.setText("")
            searchField.hideKeyboard()
        }
        onSearchModeChanged?.invoke(enabled)
    }

    private fun filter(query: String) {
        shownItems.clear()
        // Case-insensitive substring match on the trimmed query; a null name counts as empty. For
        // example, " mos" matches "Moscow", and an empty query keeps every item.
        shownItems.addAll(items.filter { it.name.orEmpty().contains(query.trim(), ignoreCase = true) })
        // Before setup() there is no adapter, so nothing is redrawn yet.
        list.adapter?.notifyDataSetChanged()
    }

    /**
     * Inner, so it reads the view's shownItems and item listener directly.
     */
    private inner class LocationListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = shownItems.size

        /**
         * Uses a plain anonymous holder, so the row's views are looked up on every bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_search_location_list, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = shownItems[position]
            holder.itemView.findViewById<ImageView>(R.id.item_location_icon).setImageResource(item.icon)
            holder.itemView.findViewById<TextView>(R.id.item_location_name).text = item.name
            // Passes the item's id, which may be null.
            holder.itemView.setOnClickListener { onItemSelected?.invoke(item.id) }
        }
    }
}
