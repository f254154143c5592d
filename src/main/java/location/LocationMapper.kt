/*
 * Looks up a district by an id given as a string, and turns a district into a district-typed
 * location model with the map icon.
 */
package location

import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.locations.LocationModelType
import ru.FoodSoul.KrasnodarNet.R

object LocationMapper {

    fun findDistrict(modelId: String?, items: List<District>?): District? {
        return if (modelId != null && items != null) {
            // Ids are compared as strings, so modelId "7" matches a district whose id prints as 7;
            // null comes back when nothing matches or either input is null.
            items.firstOrNull { it.id.toString() == modelId }
        } else {
            null
        }
    }


    fun toLocationModel(district: District): LocationModel {
        return LocationModel(
            id = district.id.toString(),
            type = LocationModelType.DISTRICT,
            icon = R.drawable.ic_map,
            name = district.name
        )
    }
}
