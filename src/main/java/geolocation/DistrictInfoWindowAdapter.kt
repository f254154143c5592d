/*
 * Supplies Google Maps info windows for district markers. A marker is matched to the District
 * whose id, as a string, equals the marker snippet, and the window is built from custom_map_marker
 * showing the district name with the address line hidden.
 */
package geolocation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.setGone
import com.foodsoul.data.dto.locations.District
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import ru.FoodSoul.KrasnodarNet.R

/**
 * Подпись района над его меткой на карте
 */
class DistrictInfoWindowAdapter(
    private val context: Context,
    private val districts: List<District>
) : GoogleMap.InfoWindowAdapter {

    /**
     * The map calls this only when getInfoWindow returns null, and null here then gives the
     * default window.
     */
    override fun getInfoContents(marker: Marker): View? = null

    override fun getInfoWindow(marker: Marker): View? {
        // A marker whose snippet matches no district gets null and falls back to the default
        // handling.
        val district = districts.firstOrNull { it.id.toString() == marker.snippet } ?: return null
        // A throwaway LinearLayout supplies layout params, while attachToRoot false keeps the view
        // unattached.
        val view = LayoutInflater.from(context).inflate(R.layout.custom_map_marker, LinearLayout(context), false)
        view.findViewById<TextView>(R.id.mapMarkerName).text = district.name
        view.findViewById<View>(R.id.mapMarkerAddress).setGone()
        return view
    }
}
