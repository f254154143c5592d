/*
 * Builds localization resource keys from raw values and falls back when a lookup returns an empty
 * string.
 */
package app.config

import app.prefs.LocationPrefs
import app.util.getStringByName

object LocalizationKeys {

    fun countryKey(countryName: String) : String{
        // Example: "United States" becomes "United_States", is looked up as
        // "country_united_states", and "United_States" is returned if that lookup is empty.
        val replace = countryName.replace(" - ", "_").replace(" ", "_")
        val keyCountry = getStringByName("country_${replace.lowercase()}")
        return keyCountry.ifEmpty { replace }
    }

    fun requisitesKey(keyRequisites: String) : String {
        // Tries the zone-specific key first and falls back to the generic requisites key.
        val value = getStringByName("requisites_${LocationPrefs.getZone()}_$keyRequisites", false)
        return value.ifEmpty { getStringByName("requisites_$keyRequisites") }
    }
}
