/*
 * Fills one row of a past order's item list from a CartOrderItem: image, name, weight, either a
 * price or a free label, modifier lines and discount lines. Each view is looked up lazily from
 * itemView by id on first use. bind is the only public entry point and calls the helpers in a
 * fixed order. The price, modifier and discount helpers set a visibility in both branches. Name
 * and weight leave the previous text in place when the value is null.
 */
package app.order

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.offers.OfferApplier
import app.util.bindView
import app.util.getStringOrEmpty
import app.util.setGone
import app.util.setInvisible
import app.util.setVisible
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.data.dto.history.HistorySpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferTypeParser
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.costView.CostTextView
import ru.FoodSoul.KrasnodarNet.R

class CartOrderViewHolder(itemView: View) {

    private val imageView by itemView.bindView<WebImageView>(R.id.basket_item_image)

    private val nameView by itemView.bindView<TextView>(R.id.basket_item_name)

    private val weightView by itemView.bindView<TextView>(R.id.basket_item_weight)

    private val modifierTitleView by itemView.bindView<TextView>(R.id.basket_item_modifier_title)

    private val modifierNameView by itemView.bindView<TextView>(R.id.history_details_modifier_name)

    private val salesView by itemView.bindView<TextView>(R.id.history_details_sales)

    private val rightContainer by itemView.bindView<FrameLayout>(R.id.basket_item_right_container)

    private val costView by itemView.bindView<CostTextView>(R.id.basket_item_cost)

    private val costContainer by itemView.bindView<View>(R.id.basket_item_cost_container)

    private val freeView by itemView.bindView<TextView>(R.id.basket_item_free)

    private val notesContainer by itemView.bindView<ViewGroup>(R.id.basket_item_notes)

    /**
     * Modifiers are numbered from 1 and joined by newlines, so two modifiers give description(1),
     * a newline, then description(2), with no trailing newline. A null or empty list hides both
     * the title and the name view.
     */
    private fun bindModifiers(item: CartOrderItem) {
        val modifiers = item.modifiers
        if (modifiers != null && modifiers.isNotEmpty()) {
            modifierTitleView.setVisible()

            val array = StringBuilder()

            modifiers.forEachIndexed { index, modifier ->
                val position = index + 1
                array.append(modifier.modifierDescription(position))

                if (index < modifiers.lastIndex) {
                    array.append('\n')
                }
            }

            modifierNameView.text = array
        } else {
            modifierTitleView.setGone()
            modifierNameView.setGone()
        }
    }

    /**
     * Keeps only offers whose type the parser reports as a discount; null offers or no discounts
     * hide the sales view.
     */
    private fun bindDiscounts(orderItem: CartOrderItem) {
        val offers = orderItem.offers

        val discounts = offers?.let { items ->
            val discounts = ArrayList<HistorySpecialOffer>()

            items.forEach { offer ->
                if (SpecialOfferTypeParser.isDiscount(offer.type)) {
                    discounts.add(offer)
                }
            }

            discounts
        }

        if (discounts != null && discounts.isNotEmpty()) {
            salesView.setVisible()

            val array = StringBuilder()

            // Each description accounts for the item count. Null descriptions are skipped, but the
            // separator is chosen by index within discounts, not by how many lines were written.
            discounts.forEachIndexed { index, offer ->
                val description = OfferApplier.describeHistoryOffer(offer, orderItem.count)

                if (description != null) {
                    array.append(description)

                    if (index < discounts.lastIndex) {
                        array.append('\n')
                    }
                }
            }

            salesView.text = array
        } else {
            salesView.setGone()
        }
    }

    /**
     * One free-item offer is enough to show the present label instead of the cost. A count above 1
     * switches to the pieces format, e.g. count 3 fills its placeholder with "3".
     */
    private fun bindPrice(orderItem: CartOrderItem) {
        val offers = orderItem.offers
        val isFree = offers.orEmpty().any {
            SpecialOfferTypeParser.isFreeItem(it.type)
        }

        if (isFree) {
            var value = getStringOrEmpty(R.string.present)
            if (orderItem.count > 1) {
                value = String.format(getStringOrEmpty(R.string.general_present_pieces), orderItem.count.toString())
            }

            freeView.text = value
            freeView.setVisible()
            costContainer.setGone()
        } else {
            freeView.setGone()
            costContainer.setVisible()
            costView.setFullCost(orderItem)
        }
    }

    /**
     * Drops everything from the last '-' onward and trims the rest, so "Margherita - 30 cm" shows
     * as "Margherita"; without a dash the full name is shown.
     */
    private fun bindName(name: String?) {
        name?.apply {
            val index = lastIndexOf('-')
            if (index != -1 && index < length) {
                val value = subSequence(0, index).trim()
                nameView.text = value
            } else {
                nameView.text = name
            }
        }
    }

    private fun bindWeight(weight: String?) {
        weight?.apply {
            weightView.text = weight
        }
    }

    fun bind(orderItem: CartOrderItem) {
        imageView.loadImage(orderItem.imageUrl, false, centerCrop = true)

        bindName(orderItem.name)
        bindWeight(orderItem.description)

        // The right container is hidden, and the notes stay invisible but keep their layout space.
        rightContainer.setGone()
        notesContainer.setInvisible()
        bindPrice(orderItem)
        bindModifiers(orderItem)
        bindDiscounts(orderItem)
    }
}
