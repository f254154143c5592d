/*
 * A vertical layout that inflates its child views once and fills them from a special offer: image,
 * name and description. The image is hidden when the URL is missing or empty, and the description
 * is hidden when it is empty, so the same view can be reused for offers that have them and offers
 * that lack them.
 */
package views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.updateVisibility
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.presentation.base.view.WebImageView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Подробности информационной акции для нижнего окна меню
 */
class SpecialOfferPopupView(context: Context) : LinearLayout(context) {

    private val imageView: WebImageView
    private val nameView: TextView
    private val descriptionView: TextView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.custom_special_offer_popup, this)
        imageView = findViewById(R.id.offerPopupImage)
        nameView = findViewById(R.id.offerPopupName)
        descriptionView = findViewById(R.id.offerPopupDescription)
    }

    fun setOffer(offer: SpecialOffer) {
        val image = offer.image?.url
        imageView.updateVisibility(!image.isNullOrEmpty())
        // The image is loaded only when a URL is present.
        if (!image.isNullOrEmpty()) imageView.loadImage(image, crossFade = true, centerCrop = true)
        nameView.text = offer.name
        descriptionView.text = offer.description
        descriptionView.updateVisibility(!offer.description.isNullOrEmpty())
    }
}
