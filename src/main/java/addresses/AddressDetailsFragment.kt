/*
 * Edits one delivery address. The fields are filled from the Address in the arguments, and the
 * save button builds a new Address from the trimmed field texts, stores it through UserPrefs, asks
 * the activity to update and closes the screen. The fields map ties each EditText id to its
 * Address property, so filling and reading go through the same six pairs. A null address argument
 * means a new address with empty fields.
 */
package addresses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.branch.select.InjectedFragment
import app.prefs.UserPrefs
import app.util.getAppComponent
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import ru.FoodSoul.KrasnodarNet.R
import views.UpdateView

/**
 * Адрес доставки: улица, дом, квартира, подъезд, этаж и название. Сохранённый адрес становится адресом
 * следующего заказа (сервер запоминает его вместе с заказом)
 */
class AddressDetailsFragment : InjectedFragment() {

    private val fields = mapOf(
        R.id.addressDetailsName to Address::name,
        R.id.addressDetailsStreet to Address::street,
        R.id.addressDetailsHouse to Address::house,
        R.id.addressDetailsApartment to Address::apartment,
        R.id.addressDetailsEntrance to Address::entrance,
        R.id.addressDetailsFloor to Address::floor
    )

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_address_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FSToolbar>(R.id.addressDetailsToolbar).apply {
            setTitle(R.string.address_details_title)
            setNavigationClickListener { getAppComponent().exit() }
        }
        val address = arguments?.getSerializable(EXTRA_ADDRESS) as? Address
        // The fields are filled only on first creation; after recreation they keep the text the
        // user typed instead of being reset to the argument.
        if (savedInstanceState == null) {
            fields.forEach { (id, property) -> view.findViewById<EditText>(id).setText(address?.let(property)) }
        }
        view.findViewById<View>(R.id.addressDetailsSave).setOnClickListener { saveAddress(view, address) }
    }

    private fun saveAddress(view: View, source: Address?) {
        // Each value is trimmed and a blank field becomes null, so "  12 " gives "12" and "   "
        // gives null.
        val text = fields.mapValues { (id, _) -> view.findViewById<EditText>(id).text.toString().trim().ifEmpty { null } }
        // The id, latitude and longitude are copied from the edited address, so a new address has
        // all three null.
        UserPrefs.setAddress(
            Address(
                id = source?.id,
                name = text[R.id.addressDetailsName],
                street = text[R.id.addressDetailsStreet],
                house = text[R.id.addressDetailsHouse],
                apartment = text[R.id.addressDetailsApartment],
                entrance = text[R.id.addressDetailsEntrance],
                floor = text[R.id.addressDetailsFloor],
                latitude = source?.latitude,
                longitude = source?.longitude
            )
        )
        (activity as? UpdateView)?.update()
        // The first exit closes this screen; a second exit follows only when the caller passed
        // ORDER_DETAILS as the return item.
        getAppComponent().exit()
        if (arguments?.getSerializable(EXTRA_RETURN_ITEM) == ReturnMenuTypeItem.ORDER_DETAILS) {
            // назад к оформлению заказа, минуя список адресов
            getAppComponent().exit()
        }
    }

    companion object {
        private const val EXTRA_ADDRESS = "EXTRA_ADDRESS"
        private const val EXTRA_RETURN_ITEM = "EXTRA_RETURN_ITEM"

        /**
         * Both arguments may be null; a null address opens an empty form.
         */
        fun newInstance(address: Address?, returnMenuTypeItem: ReturnMenuTypeItem?) = AddressDetailsFragment().apply {
            arguments = Bundle().apply {
                putSerializable(EXTRA_ADDRESS, address)
                putSerializable(EXTRA_RETURN_ITEM, returnMenuTypeItem)
            }
        }
    }
}
