/*
 * Base for a map view that also observes the lifecycle of its hosting screen. Each lifecycle event
 * arrives in onStateChanged and is handed unchanged to the subclass through onLifecycleEvent.
 * Subclasses provide the map itself (districts, pickup markers, camera and padding). They report
 * camera moves and address, pickup and district picks back through the nullable listener
 * properties.
 */
package mapview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress

/**
 * Карта с районами доставки и точками самовывоза; следует жизненному циклу экрана, на котором лежит
 */
abstract class BaseMapView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr), LifecycleEventObserver {

    abstract var cameraMoveListener: ((GeoCoordinates) -> Unit)?
    abstract var selectAddressListener: ((GeoCoordinates, List<District>) -> Unit)?
    abstract var selectPickupAddressListener: ((PickupAddress) -> Unit)?
    abstract var selectDistrictListener: ((District, String) -> Unit)?
    abstract var mapOnInit: (() -> Unit)?

    abstract fun drawDistricts(city: City?)

    abstract fun showPickupAddresses(pickups: List<PickupAddress>?)

    abstract fun showMarkerInfo(title: String)

    abstract fun moveCamera(latLng: GeoCoordinates, zoom: Float)

    abstract fun initialize()

    abstract fun onLifecycleEvent(event: Lifecycle.Event)

    abstract fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int)

    /**
     * Runs only once this view is registered as an observer on some lifecycle; no event is
     * filtered or reordered here.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        onLifecycleEvent(event)
    }
}
