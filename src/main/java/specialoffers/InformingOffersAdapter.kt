/*
 * Shows a list of special offers as rows that carry only the offer name, and passes a tapped row's
 * offer to the listener given through setOnOfferClick. setOffers replaces the whole list and
 * redraws every row. Each bind sets a new click listener that reads onOfferClick only when the row
 * is tapped, so a listener set after binding still takes effect.
 */
package specialoffers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import ru.FoodSoul.KrasnodarNet.R

/**
 * Информационные акции, показанные лентой над меню
 */
class InformingOffersAdapter : RecyclerView.Adapter<InformingOffersAdapter.OfferViewHolder>() {

    private val offers = mutableListOf<SpecialOffer>()
    private var onOfferClick: ((SpecialOffer) -> Unit)? = null

    inner class OfferViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.offerName)

        fun bind(offer: SpecialOffer) {
            nameView.text = offer.name
            itemView.setOnClickListener { onOfferClick?.invoke(offer) }
        }
    }

    fun setOnOfferClick(listener: (SpecialOffer) -> Unit) {
        onOfferClick = listener
    }

    /**
     * A null list empties the adapter rather than keeping the old offers.
     */
    fun setOffers(offers: List<SpecialOffer>?) {
        this.offers.clear()
        offers?.let { this.offers.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = offers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder =
        OfferViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_offer, parent, false))

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) = holder.bind(offers[position])
}
