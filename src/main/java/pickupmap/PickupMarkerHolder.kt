package pickupmap

import android.view.View
import android.widget.TextView
import com.foodsoul.data.dto.pickup.PickupAddress
import ru.FoodSoul.KrasnodarNet.R

/**
 * Карточка точки самовывоза: название и адрес (над меткой на карте и в списке)
 */
class PickupMarkerHolder(val view: View) {

    /**
     * Both views are looked up once, so bind only sets text. The layout must contain both ids.
     */
    private val nameView: TextView = view.findViewById(R.id.mapMarkerName)
    private val addressView: TextView = view.findViewById(R.id.mapMarkerAddress)

    fun bind(pickup: PickupAddress) {
        nameView.text = pickup.name
        addressView.text = pickup.address
    }
}
