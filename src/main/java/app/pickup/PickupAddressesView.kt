/*
 * Vertical list of a city's pickup points with a map button. setAddresses copies the given list
 * and redraws every row. Each row is drawn by PickupMarkerHolder, and a click passes its address
 * to the select listener. The map button's listener is set directly on the inflated button.
 */
package app.pickup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.pickup.PickupAddress
import pickupmap.PickupMarkerHolder
import ru.FoodSoul.KrasnodarNet.R

/**
 * Список точек самовывоза города и кнопка "показать на карте"
 */
class PickupAddressesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * The view keeps its own copy, so later changes to the caller's list show only after
     * setAddresses is called again.
     */
    private val addresses = ArrayList<PickupAddress>()
    private var selectAddressListener: ((PickupAddress) -> Unit)? = null
    /**
     * Assigned in init right after inflation, because the list lives in the inflated layout.
     */
    private val list: RecyclerView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.custom_pickup_addresses, this)
        list = findViewById(R.id.pickupAddressesList)
        list.layoutManager = LinearLayoutManager(context)
        // The inner adapter reads the view's own addresses list, so replacing its contents is
        // enough to change the rows.
        list.adapter = PickupAdapter()
    }

    fun setAddresses(addresses: List<PickupAddress>) {
        this.addresses.clear()
        this.addresses.addAll(addresses)
        // The whole list is replaced, so every row is redrawn.
        list.adapter?.notifyDataSetChanged()
    }

    fun setSelectAddressListener(listener: (PickupAddress) -> Unit) {
        selectAddressListener = listener
    }

    fun setOnButtonClickListener(listener: (View) -> Unit) {
        findViewById<View>(R.id.pickupAddressesMap).setOnClickListener(listener)
    }

    private inner class PickupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = addresses.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.custom_map_marker, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val pickup = addresses[position]
            // Each bind wraps the row in a new PickupMarkerHolder, so no holder state carries over
            // between addresses.
            PickupMarkerHolder(holder.itemView).bind(pickup)
            // The listener is looked up at click time, so it may be set after the addresses. The
            // address is fixed at bind time.
            holder.itemView.setOnClickListener { selectAddressListener?.invoke(pickup) }
        }
    }
}
