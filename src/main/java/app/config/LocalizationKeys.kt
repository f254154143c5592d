package app.config

import app.prefs.LocationPrefs
import app.util.getStringByName

object LocalizationKeys {

    fun countryKey(countryName: String) : String{
        val replace = countryName.replace(" - ", "_").replace(" ", "_")
        val keyCountry = "country_${replace.lowercase()}".getStringByName()
        return keyCountry.ifEmpty { replace }
    }

    fun requisitesKey(keyRequisites: String) : String {
        val value = "requisites_${LocationPrefs.getZone()}_$keyRequisites".getStringByName(false)
        return value.ifEmpty { "requisites_$keyRequisites".getStringByName() }
    }
}
