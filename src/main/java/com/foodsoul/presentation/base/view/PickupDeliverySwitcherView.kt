/*
 * Two-option delivery or pickup control that reads the current choice from LocationPrefs instead
 * of storing it. Each tap reports a Type and an onlyRedirect flag to the listener. The flag is
 * true when the tapped option is already the selected one. The owner must call update to refresh
 * the selection, the dimming and which options are visible.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.util.updateVisibility
import ru.FoodSoul.KrasnodarNet.R

/**
 * Переключатель «Доставка / Самовывоз». Нажатие на невыбранный способ переключает на него,
 * на выбранный - открывает выбор района, адреса или точки самовывоза
 */
class PickupDeliverySwitcherView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    enum class Type { DISTRICTS, ADDRESSES, PICKUPS }

    private val deliveryView: View
    private val pickupView: View
    private var listener: ((Type, Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        View.inflate(context, R.layout.custom_pickup_delivery_switcher, this)
        deliveryView = findViewById(R.id.switcherDelivery)
        pickupView = findViewById(R.id.switcherPickup)
        deliveryView.setOnClickListener {
            // In geolocation mode delivery reports ADDRESSES, otherwise it reports DISTRICTS.
            val type = if (SettingsPrefs.isGeolocationMode) Type.ADDRESSES else Type.DISTRICTS
            // For example, with pickup selected, tapping delivery sends onlyRedirect = false,
            // meaning a switch rather than a redirect.
            listener?.invoke(type, !LocationPrefs.isPickupSelected())
        }
        pickupView.setOnClickListener { listener?.invoke(Type.PICKUPS, LocationPrefs.isPickupSelected()) }
    }

    fun setListener(listener: (type: Type, onlyRedirect: Boolean) -> Unit) {
        this.listener = listener
    }

    /** Показывает выбранный способ получения и прячет тот, которого нет в городе */
    fun update() {
        val isPickup = LocationPrefs.isPickupSelected()
        deliveryView.isSelected = !isPickup
        pickupView.isSelected = isPickup
        deliveryView.alpha = if (isPickup) UNSELECTED_ALPHA else 1f
        pickupView.alpha = if (isPickup) 1f else UNSELECTED_ALPHA
        // Delivery is hidden when LocationPrefs reports only pickups, and pickup is hidden when it
        // reports only districts.
        deliveryView.updateVisibility(!LocationPrefs.hasPickupsOnly())
        pickupView.updateVisibility(!LocationPrefs.hasDistrictsOnly())
    }

    private companion object {
        const val UNSELECTED_ALPHA = 0.5f
    }
}
