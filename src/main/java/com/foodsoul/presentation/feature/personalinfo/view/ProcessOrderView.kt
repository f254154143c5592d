/*
 * Builds the checkout form and turns it into an order. onFinishInflate reads the saved user and
 * phone formats, and buildFields creates one TitleListView section per PersonalFields group from
 * fixed choice rows plus regional settings fields. The validator then fills the inputs from the
 * user. The host sets listeners, calls setAddress and updateTotals, and changes the phone formats.
 * inputViews and rows are the shared state that links sections to later reads and writes.
 * confirmOrder validates, saves the user, checks readiness and payment, then gives buildOrder's
 * JSON to OrderListener.
 */
package com.foodsoul.presentation.feature.personalinfo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.form.FormField
import app.form.TextFieldValidator
import app.form.field.FormFieldModel
import app.network.ApiFactory
import app.offers.BonusCalculator
import app.offers.CheckoutValidator
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import app.sheet.ActionListener
import app.sheet.TextFieldValue
import app.util.bindView
import app.util.formatCurrency
import app.util.getAppComponent
import app.util.getStringOrEmpty
import app.util.showMessageDialog
import app.util.updateVisibility
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.User
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.costView.CostTextView
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.PhoneFormatHelper
import input.SpinnerListener
import java.util.Locale
import personalinfo.PersonalInfoMapper
import app.input.InputViewType
import ru.FoodSoul.KrasnodarNet.R

/**
 * Оформление заказа: поля из региональных настроек по группам, район или самовывоз, способ оплаты,
 * итог; по подтверждению проверяет поля и собирает заказ
 */
class ProcessOrderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), ActionListener {

    /**
     * This is called only after validation, the readiness check and the payment choice all pass.
     */
    interface OrderListener {
        fun onOrderConfirmed(order: JsonObject, payment: Payment)
    }

    private val toolbar by bindView<FSToolbar>(R.id.personalInfoToolbar)
    private val fieldsContainer by bindView<LinearLayout>(R.id.personalInfoFields)
    private val deliveryView by bindView<TextView>(R.id.personalInfoDelivery)
    private val totalView by bindView<CostTextView>(R.id.personalInfoTotal)
    private val confirmButton by bindView<PrimaryButtonView>(R.id.personalInfoConfirm)
    private val progressView by bindView<View>(R.id.personalInfoProgress)

    private val validator = TextFieldValidator()
    /**
     * The linked map keeps fields in the order the sections were built, so the validator and
     * buildOrder see them in form order.
     */
    private val inputViews = LinkedHashMap<FormField, TextFieldValue>()
    /**
     * Holds one row per field name, used later to set texts. If a name occurs in two sections, the
     * later row wins.
     */
    private val rows = HashMap<TextDataModelName, TitleListView.FieldView>()
    /**
     * The list is read once when the view is created. The payment spinner both lists these names
     * and indexes into this list, so the two stay aligned.
     */
    private val payments = SettingsPrefs.regionalSettings?.payments.orEmpty()
    /**
     * Stays null until a spinner item is picked. confirmOrder returns without building an order
     * while it is null.
     */
    private var payment: Payment? = null
    private var senderPhoneFormatId: String? = null
    private var recipientPhoneFormatId: String? = null
    private var orderListener: OrderListener? = null
    private var flagListener: ((TextDataModelName?) -> Unit)? = null
    private var selectUserAddressListener: (() -> Unit)? = null
    private var selectPickupAddressListener: (() -> Unit)? = null
    private var selectLocationListener: (() -> Unit)? = null

    /**
     * The address is typed by hand only for courier delivery with geolocation off. Pickup gives
     * false whatever the geolocation mode is.
     */
    private val isAddressTyped: Boolean
        get() = !LocationPrefs.isPickupSelected() && !SettingsPrefs.isGeolocationMode

    override fun onFinishInflate() {
        super.onFinishInflate()
        toolbar.setTitle(R.string.personal_info_title)
        confirmButton.setTitle(getStringOrEmpty(R.string.personal_info_confirm))
        confirmButton.setOnClickListener { confirmOrder() }

        // Phone formats are read before buildFields because showPhoneFormats runs at its end.
        // fillFromUser needs the inputViews that buildFields fills.
        val user = UserPrefs.getUser()
        senderPhoneFormatId = validator.getSenderPhoneFormat(user)
        recipientPhoneFormatId = validator.getRecipientPhoneFormat(user)
        buildFields()
        validator.fillFromUser(inputViews, user)
        validator.updateCheckboxes(inputViews)
    }

    /** Поля настроек и поля выбора (район, адрес, точка самовывоза, оплата), по группам */
    private fun buildFields() {
        val choices = ArrayList<TextData>()
        // Pickup gets only the pickup point row. Delivery gets the district row, plus a saved
        // address row in geolocation mode. Payment always goes to the ORDER group.
        if (LocationPrefs.isPickupSelected()) {
            choices.add(TextData(TextDataModelName.PICKUP.key(), PersonalFields.ADDRESS, true))
        } else {
            choices.add(TextData(TextDataModelName.SELECT_LOCATION.key(), PersonalFields.ADDRESS, true))
            if (SettingsPrefs.isGeolocationMode) choices.add(TextData(TextDataModelName.SELECT_ADDRESS.key(), PersonalFields.ADDRESS, true))
        }
        choices.add(TextData(TextDataModelName.PAYMENT_TYPE.key(), PersonalFields.ORDER, true))
        // ADDRESS settings fields are dropped unless the address is typed. For pickup or
        // geolocation the street inputs then never exist, and inputValue returns null for them.
        val settingsFields = SettingsPrefs.regionalSettings?.fields.orEmpty().filter { it.group != PersonalFields.ADDRESS || isAddressTyped }
        // Entries that the mapper cannot turn into a model are skipped.
        val models = (choices + settingsFields).mapNotNull { PersonalInfoMapper.createModel(it) }

        // Looping over the enum rather than the models makes the section order follow the
        // PersonalFields declaration. A group with no models gets no section.
        PersonalFields.values().forEach { group ->
            val groupModels = models.filter { it.group == group }
            if (groupModels.isEmpty()) return@forEach
            val fields = groupModels.map { FormFieldModel(it.name, it.hint, isPhone(it.name), it.type, it.required) }
            val listView = TitleListView(context).apply {
                setClickListener(::onFieldClick)
                // Only the payment row gets spinner items: payment names in list order, with a
                // null name shown as an empty item.
                setSpinnerItemsCreator { name ->
                    if (name == TextDataModelName.PAYMENT_TYPE) payments.mapTo(ArrayList()) { it.name.orEmpty() } else null
                }
                // The chosen position is used directly as an index into payments, matching the
                // item list built above.
                setSpinnerListenerCreator { name ->
                    if (name != TextDataModelName.PAYMENT_TYPE) null else object : SpinnerListener {
                        override fun onItemSelected(position: Int) {
                            payment = payments[position]
                        }
                    }
                }
                setItems(getStringOrEmpty(groupTitle(group)), fields, fieldsContainer)
            }
            fieldsContainer.addView(listView)
            inputViews.putAll(listView.inputViews)
            listView.views.forEach { (field, row) -> rows[field.modelName] = row }
            // Only models with a non-empty value set their row's text.
            groupModels.filter { it.value.isNotEmpty() }.forEach { rows[it.name]?.setText(it.value) }
        }
        // Tapping the icon on either phone row reports which phone field was tapped to the flag
        // listener.
        listOf(TextDataModelName.SENDER_PHONE_NUMBER, TextDataModelName.RECIPIENT_PHONE_NUMBER).forEach { name ->
            rows[name]?.view?.findViewById<View>(R.id.titleListIcon)?.setOnClickListener { flagListener?.invoke(name) }
        }
        showPhoneFormats()
    }

    /**
     * Locale.US keeps the result independent of the device locale; for example, SELECT_LOCATION
     * becomes select_location even under a Turkish locale.
     */
    private fun TextDataModelName.key() = name.lowercase(Locale.US)

    private fun isPhone(name: TextDataModelName) =
        name == TextDataModelName.SENDER_PHONE_NUMBER || name == TextDataModelName.RECIPIENT_PHONE_NUMBER

    private fun groupTitle(group: PersonalFields): Int = when (group) {
        PersonalFields.SENDER -> R.string.personal_info_sender
        PersonalFields.RECIPIENT -> R.string.personal_info_recipient
        PersonalFields.ADDRESS -> if (LocationPrefs.isPickupSelected()) R.string.personal_info_pickup else R.string.personal_info_address
        PersonalFields.ORDER -> R.string.personal_info_order
    }

    /**
     * Each choice row calls its host listener, which does nothing while unset. Other field names
     * ignore clicks.
     */
    private fun onFieldClick(name: TextDataModelName) {
        when (name) {
            TextDataModelName.SELECT_LOCATION -> selectLocationListener?.invoke()
            TextDataModelName.SELECT_ADDRESS -> selectUserAddressListener?.invoke()
            TextDataModelName.PICKUP -> selectPickupAddressListener?.invoke()
            else -> {}
        }
    }

    /** Код страны выбранного формата рядом с подписью поля телефона */
    private fun showPhoneFormats() {
        mapOf(TextDataModelName.SENDER_PHONE_NUMBER to senderPhoneFormatId,
            TextDataModelName.RECIPIENT_PHONE_NUMBER to recipientPhoneFormatId).forEach { (name, formatId) ->
            val code = LocationPrefs.findPhoneFormat(formatId)?.code.orEmpty()
            rows[name]?.view?.findViewById<TextView>(R.id.titleListTitle)?.text = "${getStringOrEmpty(name.hintResId)} $code".trim()
        }
    }

    fun setFlagListListener(listener: (TextDataModelName?) -> Unit) {
        flagListener = listener
    }

    fun setListener(listener: OrderListener) {
        orderListener = listener
    }

    fun setSelectUserAddressListener(listener: () -> Unit) {
        selectUserAddressListener = listener
    }

    fun setSelectPickupAddressListener(listener: () -> Unit) {
        selectPickupAddressListener = listener
    }

    fun setSelectLocationListener(listener: () -> Unit) {
        selectLocationListener = listener
    }

    fun setOrderPrice(price: Double) {
        totalView.cost = price
        confirmButton.setPrice(price)
    }

    fun getSenderPhoneFormatId(): String? = senderPhoneFormatId

    fun getRecipientPhoneFormatId(): String? = recipientPhoneFormatId

    fun setSenderPhoneFormatId(id: String?) {
        senderPhoneFormatId = id
        showPhoneFormats()
    }

    fun setRecipientPhoneFormatId(id: String?) {
        recipientPhoneFormatId = id
        showPhoneFormats()
    }

    /** Выбранный адрес: в строке выбора адреса или в полях улицы, дома и квартиры */
    fun setAddress(address: Address?) {
        // The summary row is cleared when the address is null or incomplete. Then only non-null
        // parts overwrite their fields, so a null part keeps the text already in that field.
        rows[TextDataModelName.SELECT_ADDRESS]?.setText(address?.takeIf { it.isComplete() }?.addressString)
        address ?: return
        mapOf(TextDataModelName.STREET to address.street, TextDataModelName.HOME to address.house,
            TextDataModelName.APARTMENT to address.apartment, TextDataModelName.ENTRANCE to address.entrance,
            TextDataModelName.FLOOR to address.floor).forEach { (name, value) ->
            if (value != null) rows[name]?.setText(value)
        }
    }

    /** Район или точка самовывоза, доставка и сумма к оплате по текущей корзине */
    fun updateTotals() {
        // The district text is recomputed by the mapper from a bare SELECT_LOCATION entry, the
        // same path buildFields uses for the initial value.
        rows[TextDataModelName.SELECT_LOCATION]?.setText(
            PersonalInfoMapper.createModel(TextData(TextDataModelName.SELECT_LOCATION.key()))?.value)
        rows[TextDataModelName.PICKUP]?.setText(LocationPrefs.getSelectedPickupAddress()?.name)
        val cart = getAppComponent().cartManager()
        deliveryView.text = getStringOrEmpty(R.string.basket_delivery)
            .format(BonusCalculator.deliveryCost(cart, cart.bonusesToPay).formatCurrency())
        deliveryView.updateVisibility(!LocationPrefs.isPickupSelected())
        setOrderPrice(BonusCalculator.totalToPay(cart, cart.bonusesToPay))
    }

    private fun confirmOrder() {
        // Phones are checked against the regex form of each format's mask, so the country code and
        // the mask separators may be left out.
        val error = validator.validateAllWithPhones(
            inputViews,
            PhoneFormatHelper.getPhoneMask(true, senderPhoneFormatId),
            PhoneFormatHelper.getPhoneMask(true, recipientPhoneFormatId)
        )
        if (error != null) {
            context.showMessageDialog(error) {}
            return
        }
        // Entered values and both phone format ids go into the user. The address is rebuilt from
        // the typed fields only in typed mode; otherwise the user's address is left as returned by
        // applyValuesToUser.
        val user = validator.applyValuesToUser(UserPrefs.getUser(), inputViews).apply {
            senderPhoneFormatId = this@ProcessOrderView.senderPhoneFormatId
            recipientPhoneFormatId = this@ProcessOrderView.recipientPhoneFormatId
            if (isAddressTyped) address = Address(
                street = inputValue(TextDataModelName.STREET), house = inputValue(TextDataModelName.HOME),
                apartment = inputValue(TextDataModelName.APARTMENT), entrance = inputValue(TextDataModelName.ENTRANCE),
                floor = inputValue(TextDataModelName.FLOOR)
            )
        }
        // The user and checkbox states are saved before the readiness and payment checks, so they
        // persist even when no order is sent.
        UserPrefs.setUser(user)
        saveCheckboxes()
        if (!CheckoutValidator.isReadyToOrder(context, true, ReturnMenuTypeItem.ORDER_DETAILS)) return
        val payment = payment ?: return
        orderListener?.onOrderConfirmed(buildOrder(user), payment)
    }

    /**
     * Returns the first field with that model name. Blank text counts as absent, so an empty input
     * returns null.
     */
    private fun inputValue(name: TextDataModelName): String? =
        inputViews.entries.firstOrNull { it.key.modelName == name }?.value?.textValue?.takeIf { it.isNotBlank() }

    private fun saveCheckboxes() {
        // toBoolean is true only for the text true, in any case. A missing value leaves the saved
        // setting unchanged.
        inputValue(TextDataModelName.CONTACTLESS_SERVICE)?.let { SettingsPrefs.setContactlessServiceChecked(it.toBoolean()) }
        inputValue(TextDataModelName.CUTLERY)?.let { SettingsPrefs.setCutleryChecked(it.toBoolean()) }
        inputValue(TextDataModelName.NOT_CALL_BACK)?.let { SettingsPrefs.setNotCallBackChecked(it.toBoolean()) }
    }

    /**
     * Тело заказа: позиции корзины, применённые акции, способ оплаты и получения, адрес доставки,
     * бонусы к списанию и введённые поля под их именами из настроек
     */
    private fun buildOrder(user: User): JsonObject {
        val cart = getAppComponent().cartManager()
        val gson = ApiFactory.buildGson()
        val isPickup = LocationPrefs.isPickupSelected()
        return JsonObject().apply {
            // Offers are sent by id only, and the address is included only for courier delivery.
            add("items", gson.toJsonTree(cart.cartItems))
            add("offers", JsonArray().apply { cart.getAllOffers().forEach { add(it.id) } })
            addProperty("payment_id", payment?.id)
            addProperty("delivery_method", if (isPickup) "PICKUP" else "COURIER")
            if (!isPickup) add("address", gson.toJsonTree(user.address))
            addProperty("bonuses", cart.bonusesToPay)
            // Only edit and checkbox inputs are copied, under their lowercase field names; other
            // input types are left out.
            inputViews.forEach { (field, view) ->
                if (field.inputViewType == InputViewType.EDIT || field.inputViewType == InputViewType.CHECKBOX) {
                    addProperty(field.modelName.key(), view.textValue)
                }
            }
        }
    }

    /**
     * While an action runs, the disabled button blocks a second confirmation; onDismiss restores
     * both the button and the progress view.
     */
    override fun onAction() {
        progressView.updateVisibility(true)
        confirmButton.isEnabled = false
    }

    override fun onDismiss() {
        progressView.updateVisibility(false)
        confirmButton.isEnabled = true
    }
}
