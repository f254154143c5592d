/*
 * Shows a list of geocoded addresses, each with a pin icon, a display name and an optional
 * description, and reports taps through the listener. Each holder keeps the last bound GeoAddress
 * in a field, and its click handler reads that field at tap time.
 */
package app.search.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.util.bindView
import com.foodsoul.data.dto.geolocation.GeoAddress
import ru.FoodSoul.KrasnodarNet.R

class LocationAdapter(val listener: (item: GeoAddress?) -> Unit) : BaseRecyclerAdapter<GeoAddress, LocationAdapter.LocationViewHolder>() {

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_location_list, parent, false)
        return LocationViewHolder(view)
    }

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView: ImageView by itemView.bindView(R.id.item_location_icon)
        private val nameView: TextView by itemView.bindView(R.id.item_location_name)
        private val descriptionView: TextView by itemView.bindView(R.id.item_location_description)

        private var item: GeoAddress? = null

        init {
            // The listener is set once per holder. Because it reads item when tapped, a recycled
            // holder reports its current address, and it reports null before its first bind.
            itemView.setOnClickListener { listener(item) }
        }

        fun bind(model: GeoAddress) {
            item = model
            iconView.setImageResource(R.drawable.ic_mappin)

            nameView.text = model.getDisplay()
            // An empty description hides the view with GONE so it takes no space, and the text is
            // set only when the view is shown.
            model.description.let {
                val isVisible = it.isNotEmpty()
                descriptionView.visibility = if (isVisible) View.VISIBLE else View.GONE
                if (isVisible) descriptionView.text = it
            }
        }
    }
}
