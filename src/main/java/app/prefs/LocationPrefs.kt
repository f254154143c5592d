/*
 * Keeps the user's chosen country, city, delivery district and pickup address, plus country and
 * phone-format lists, in a prefs file, with a lazily filled in-memory copy of each value. Each
 * getter reads its field and, while that is null, decodes the stored string. Each setter updates
 * the field and the stored string together. The selected district and pickup address are looked up
 * inside the selected city, and the city inside the country. Formats, currency, zone, rounding and
 * chain id are read from whichever selection is present, with resource-based fallbacks.
 */
package app.prefs

import app.network.ApiFactory
import app.util.getIntegerRes
import app.util.getStringOrEmpty
import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.delivery.DeliverySettings
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.data.dto.pickup.PickupSettings
import ru.FoodSoul.KrasnodarNet.R
import java.math.BigDecimal
import java.util.TimeZone

object LocationPrefs : BasePrefs() {
    private data class DataListCountry(val list: List<Country>?)
    private data class DataListPhoneFormats(val list: List<PhoneFormat>?)

    private var country: Country? = null
    /**
     * Writes to persistent storage on every assignment, null included; getPhoneFormatId reads this
     * field before the stored copy.
     */
    var cachedPhoneFormatId: String? = null
        set(value) {
            field = value
            field.let { putString("KEY_11", it) }
        }
    private var city: City? = null
    private var district: District? = null
    private var pickupAddress: PickupAddress? = null
    private var countries: List<Country>? = null
    private var phoneFormats: List<PhoneFormat>? = null

    override fun getFileSuffix(): String = "location_pref"

    /**
     * Resets every cached field and stored key via the setters, so later getters see nulls rather
     * than stale objects.
     */
    override fun clear() {
        getZoneLabel()
        getChainId(true)

        super.clear()

        setCountries(null)
        setPhoneFormats(null)
        setCountry(null)
        setCity(null)
        setDistrict(null)
        setPickupAddress(null)
    }

    /**
     * A null list (not stored yet) counts as multiple cities, while an empty list does not. For
     * example, one country with cities [A, B] gives true, and one country with [A] gives false.
     */
    fun hasMultipleCities(): Boolean {
        if (getCountries() == null) return true
        val size = getCountries()?.size
        if (size == null || size == 0) return false
        if (size > 1) return true
        for (country in getCountries()!!) {
            if (country.cityList?.size ?: 0 > 1) return true
        }
        return false
    }

    /**
     * True only if the stored district's id is among the selected city's current districts.
     */
    private fun hasSelectedDistrict(): Boolean {
        val city = getSelectedCity()
        // Если в городе нет доставок, то даже если район выбран, возвращаем false
        if (city?.districts.isNullOrEmpty()) return false

        city?.districts?.forEach { oneDistrict ->
            if (getSelectedDistrict()?.id == oneDistrict.id) return true
        }
        return false
    }

    /**
     * Same check as hasSelectedPickupAddress, applied to the city's pickup addresses.
     */
    private fun hasSelectedPickupAddress(): Boolean {
        val city = getSelectedCity()
        // Если в городе нет самовывозов, то даже если адрес самовывоза выбран, возвращаем false
        if (city?.pickupAddresses.isNullOrEmpty()) return false

        city?.pickupAddresses?.forEach { oneAddress ->
            if (getSelectedPickupAddress()?.id == oneAddress.id) return true
        }
        return false
    }

    fun hasDistrictsOnly(): Boolean {
        return (getSelectedCity()?.pickupAddresses?.size ?: 0) == 0 &&
                (getSelectedCity()?.districts?.size ?: 0) >= 1
    }

    fun hasPickupsOnly(): Boolean {
        return (getSelectedCity()?.districts?.size ?: 0) == 0 &&
                (getSelectedCity()?.pickupAddresses?.size ?: 0) >= 1
    }

    /**
     * Returns false only when a stale district was found and cleared. No selection, or a selection
     * that is still valid, returns true.
     */
    fun clearInvalidDistrict(): Boolean {
        val hasSelected = hasSelectedDistrict()
        if (getSelectedDistrict() != null && !hasSelected) {
            setDistrict(null)
            return false
        }
        return true
    }

    /**
     * Unlike clearInvalidDistrict, this only reports and never clears the stored address.
     */
    fun isPickupSelectionValid(): Boolean {
        val hasSelected = hasSelectedPickupAddress()
        return getSelectedPickupAddress() == null || hasSelected
    }

    fun getPriceFormat(): String = getCountry()?.format?.cost ?: ""

    fun getCurrencySymbol(): String {
        return findCurrencySymbol()
    }

    private fun findCurrencySymbol(): String {
        return getCountry()?.currency?.currencyText?.symbol ?: ""
    }

    fun getCurrencyCode(): String = getCountry()?.currency?.code ?: ""

    /**
     * Removes "HH:mm" and every letter 'a' from the date format. The default "HH:mm dd/MM/yyyy"
     * becomes "dd/MM/yyyy".
     */
    fun getTimeFormat(): String {
        return getDateFormat().replace("HH:mm", "").replace("a", "").trim()
    }
    fun getDateFormat(): String {
        return getCountry()?.format?.date ?: "HH:mm dd/MM/yyyy"
    }

    fun getCountries(): List<Country>? {
        if (countries == null) {
            countries = getObject("KEY_9", DataListCountry::class.java)?.list
        }
        return countries
    }

    fun getCountry(): Country? {
        if (country == null) {
            country = getObject("KEY_1", Country::class.java)
        }
        return country
    }

    /**
     * A missing key becomes the text "null", which matches no id. A null result is not cached, so
     * the lookup repeats on later calls.
     */
    fun getSelectedDistrict(): District? {
        if (district == null) {
            val districtId = getString("KEY_3", null) ?: "null"
            district = getSelectedCity()?.districts?.find { it.id.toString() == districtId }
        }
        return district
    }

    fun getDistrictId(): Int = getSelectedDistrict()?.id ?: 0

    fun getPhoneFormats(): List<PhoneFormat>? {
        if (phoneFormats == null) {
            phoneFormats = getObject("KEY_10", DataListPhoneFormats::class.java)?.list
        }
        return phoneFormats
    }

    fun findPhoneFormat(id: String?): PhoneFormat? {
        return getPhoneFormats()?.find { it.id == id }
    }

    /**
     * Uses the country's phoneFormatId directly, not getPhoneFormatId.
     */
    fun getPhoneFormat() : PhoneFormat? {
        return findPhoneFormat(getCountry()?.phoneFormatId)
    }
    /**
     * Prefers the in-memory value, then the stored value, then the country's own format id.
     */
    fun getPhoneFormatId(): String? {
        return cachedPhoneFormatId ?: getString("KEY_11", null) ?: getCountry()?.phoneFormatId
    }

    /**
     * setCity(null) stores the text "null", so the find then matches nothing and the result is
     * null, just as when the key is absent.
     */
    fun getSelectedCity(): City? {
        if (city == null) {
            val cityId = getString("KEY_2", null) ?: return null

            city = getCountry()?.cityList?.find {
                it.id.toString() == cityId
            }
        }
        return city
    }

    fun getSelectedPickupAddress(): PickupAddress? {
        if (pickupAddress == null) {
            val pickupAddressId = getString("KEY_7", null) ?: "null"
            pickupAddress = getSelectedCity()
                ?.pickupAddresses
                ?.find { it.id.toString() == pickupAddressId }
        }
        return pickupAddress
    }

    /**
     * Priority order: stored district, stored pickup address, the city's first district, the
     * city's first pickup, then null.
     */
    fun getSelectedBranch(): BaseBranch? {
        when {
            getSelectedDistrict() != null -> return getSelectedDistrict()
            getSelectedPickupAddress() != null -> return getSelectedPickupAddress()
            getSelectedCity()?.districts?.size ?: 0 > 0 -> return getFirstDistrict()
            getSelectedCity()?.pickupAddresses?.size ?: 0 > 0 -> return getFirstPickup()

            else -> return null
        }
    }

    fun getFirstDistrict(): District? = getSelectedCity()?.districts?.firstOrNull()
    fun getFirstPickup(): PickupAddress? = getSelectedCity()?.pickupAddresses?.firstOrNull()

    /**
     * Falls back to the first district even when a pickup address is selected.
     */
    fun getDeliverySettings(): DeliverySettings? {
        val district: District? = getSelectedDistrict() ?: getFirstDistrict()
        return district?.deliveryInfo
    }

    fun getPickupAddresses(): List<PickupAddress>? = getSelectedCity()?.pickupAddresses

    fun getPickupSettings(): PickupSettings? {
        val pickup = getSelectedPickupAddress() ?: getFirstPickup()
        return pickup?.settings
    }

    fun getBranchId(): Int = getSelectedBranch()?.getBranchId() ?: 0

    /**
     * With fromSettings set, the selection is skipped and only the resource value is returned.
     */
    fun getChainId(fromSettings: Boolean = false): Int {
        if (fromSettings) {
            return getIntegerRes(R.integer.point_chain_id)
        }

        return getSelectedBranch()?.chainId
            ?: getIntegerRes(R.integer.point_chain_id)
    }

    fun setChainId(chainId: Int) {
    }

    fun getDocumentsUrl(): String {
        return ApiFactory.getServerUrl(String.format(
            "https://%1\$s.shopcloud.example/documents/singleton?company_id=%2\$s&mode=chain",
            getZone(),
            getChainId()
        ))
    }

    /**
     * With no branch currency rounding, the default is BigDecimal.ROUND_HALF_EVEN.
     */
    fun getRoundMode(): Int {
        return getSelectedBranch()?.getCityCurrency()?.round?.getEnumMode() ?: BigDecimal.ROUND_HALF_EVEN
    }

    fun getPrecision(): Int {
        return getSelectedBranch()?.getCityCurrency()?.round?.getPrecision() ?: 0
    }

    fun getDefaultZoneName(): String {
        return getStringOrEmpty(R.string.point_zone)
    }

    fun getZoneLabel(): String {
        return getDefaultZoneName()
    }

    /**
     * City.timeZone
     * Если таймзона не заполнена, то берём таймзону устройства
     */
    fun getTimeZone(): TimeZone {
        // An unset city zone uses the device's zone id. TimeZone.getTimeZone returns GMT for an id
        // it does not recognise.
        return TimeZone.getTimeZone(
            getSelectedCity()?.timeZone ?: TimeZone.getDefault().id
        )
    }

    fun getApiUrl(): String {
        return ApiFactory.getBaseUrl(getZone())
    }

    /**
     * Uses the country's zone when present, otherwise the point_zone string resource.
     */
    fun getZone(): String {
        return getCountry()?.zone ?: run { getDefaultZoneName() }
    }

    fun setZone(zone: String?) {
    }

    fun isDistrictMode() = getSelectedBranch() is District
    fun isPickupSelected() = getSelectedBranch() is PickupAddress
    fun getBonusCurrencySymbol(): String {
        return getCountry()?.bonusCurrency?.symbol ?: ""
    }

    fun setCountries(countries: List<Country>?) {
        this.countries = countries
        putString("KEY_9", toJson(DataListCountry(countries)))
    }

    fun getCityId(): Int = getSelectedCity()?.id ?: 0

    fun setCountry(country: Country?) {
        this.country = country
        putString("KEY_1", toJson(country))
    }

    /**
     * Stores only the id, as text, so getSelectedCity has to re-resolve it against the country's
     * cityList.
     */
    fun setCity(city: City?) {
        this.city = city
        putString("KEY_2", city?.id.toString())
    }

    fun setDistrict(district: District?) {
        this.district = district
        putString("KEY_3", district?.id.toString())
    }

    fun setPhoneFormats(phoneFormats: List<PhoneFormat>?) {
        this.phoneFormats = phoneFormats
        putString("KEY_10", toJson(DataListPhoneFormats(phoneFormats)))
    }

    fun setPickupAddress(pickup: PickupAddress?) {
        this.pickupAddress = pickup
        putString("KEY_7", pickup?.id.toString())
    }
    fun isPhoneMaskEnabled(): Boolean {
        return SettingsPrefs.regionalSettings?.info?.options?.phoneMask ?: false
    }
    /**
     * Requires the chain id, the branch id and the selected branch's id all to be positive.
     */
    fun isBranchValid(): Boolean {
        return getChainId() > 0 && getBranchId() > 0 && (getSelectedBranch()?.id ?: 0) > 0
    }
    fun getPrecisionValue() = getPrecision()
}
