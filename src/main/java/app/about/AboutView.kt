/*
 * Fills the About layout from bindAbout and shows pickup points on the map. The map view is
 * initialized when inflation finishes and again on refresh. Its init callback reads
 * pickupAddresses at that moment, so points set before the map is ready still appear. onAction and
 * onDismiss switch between the progress view and the retry button.
 */
package app.about

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.sheet.ActionListener
import app.util.bindView
import app.util.getStringOrEmpty
import app.util.setGone
import app.util.setVisible
import app.util.updateVisibility
import com.foodsoul.data.dto.about.About
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import geolocation.GeolocationMapView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Экран "О нас": описание заведения, телефон и время работы филиала, точки самовывоза на карте
 */
class AboutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), ActionListener {

    private val nameView by bindView<TextView>(R.id.about_name)
    private val descriptionView by bindView<TextView>(R.id.about_description)
    private val phoneView by bindView<TextView>(R.id.about_phone)
    private val workTimeView by bindView<TextView>(R.id.about_work_time)
    private val pickupsView by bindView<TextView>(R.id.about_pickups)
    private val mapView by bindView<GeolocationMapView>(R.id.about_map)
    private val retryView by bindView<ShadowNotifyButton>(R.id.about_retry)
    private val progressView by bindView<View>(R.id.about_progress)

    private var pickupAddresses: List<PickupAddress>? = null
    /**
     * Set by the first bindAbout and never cleared, so after one successful load the retry button
     * stays hidden.
     */
    private var isBound = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        retryView.setTexts(R.string.error_loading, R.string.general_refresh)
        mapView.mapOnInit = { mapView.showPickupAddresses(pickupAddresses) }
        mapView.initialize()
    }

    fun bindAbout(about: About, phone: String?, workTime: List<TimePeriod>?, pickupAddresses: List<PickupAddress>?) {
        isBound = true
        retryView.setGone()
        nameView.text = about.name
        descriptionView.text = about.description
        phoneView.text = phone
        phoneView.updateVisibility(!phone.isNullOrEmpty())
        val days = resources.getStringArray(R.array.about_week_days)
        // Lines follow list order against the day-name array: entry 0 uses day name 0, and an
        // entry past the array's end gets an empty name, so an eighth entry with a seven-name
        // array starts with ": ". Day-off periods show the day-off string and others show their
        // own text; a null list clears the text.
        workTimeView.text = workTime?.mapIndexed { index, period ->
            "${days.getOrElse(index) { "" }}: ${if (period.isDayOff) getStringOrEmpty(R.string.about_day_off) else period}"
        }?.joinToString("\n")
        // Entries without an address are dropped, but the view is shown for any non-empty list.
        pickupsView.text = pickupAddresses?.mapNotNull { it.address }?.joinToString("\n")
        pickupsView.updateVisibility(!pickupAddresses.isNullOrEmpty())
    }

    /** Точки самовывоза на карте */
    fun setPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        this.pickupAddresses = pickupAddresses
        mapView.showPickupAddresses(pickupAddresses)
    }

    /** Карта создаётся заново и снова показывает точки самовывоза */
    fun refresh() {
        mapView.initialize()
    }

    fun setOnRetry(listener: () -> Unit) {
        retryView.setOnButtonClickListener { listener() }
    }

    override fun onAction() {
        retryView.setGone()
        progressView.setVisible()
    }

    /**
     * Loading has ended, so the progress view is hidden in either case.
     */
    override fun onDismiss() {
        progressView.setGone()
        retryView.updateVisibility(!isBound)
    }
}
