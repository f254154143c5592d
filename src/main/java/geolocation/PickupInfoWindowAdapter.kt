/*
 * Gives Google Maps a custom info window for pickup markers. The marker's snippet is matched
 * against each pickup id as a string, and the matching pickup is bound into an inflated layout
 * through PickupMarkerHolder.
 */
package geolocation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.foodsoul.data.dto.pickup.PickupAddress
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import pickupmap.PickupMarkerHolder
import ru.FoodSoul.KrasnodarNet.R

class PickupInfoWindowAdapter(
    private val context: Context,
    private val pickups: List<PickupAddress>,
) : GoogleMap.InfoWindowAdapter {
    override fun getInfoContents(marker: Marker): View? {
        return null
    }

    override fun getInfoWindow(marker: Marker): View? {
        val markerId = marker.snippet
        // The layout is inflated before any match is found. The throwaway LinearLayout only
        // supplies layout params because attach is false.
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.custom_map_marker, LinearLayout(context), false)
        val pickup = pickups.firstOrNull { markerId == it.id.toString() }
        return if (pickup != null) {
            val markerHolder = PickupMarkerHolder(view)
            markerHolder.bind(pickup)
            markerHolder.view
        } else {
            // With no matching pickup, the map falls back to getInfoContents, which also returns
            // null, so the default window is shown.
            null
        }
    }
}
