/*
 * Runs the checkout screen: the layout's ProcessOrderView gathers order details, and this fragment
 * checks the cart's promo offers again on every resume and sends the confirmed order.
 * onViewCreated wires the view's listeners, and onResume refreshes the address, totals and promo
 * checks. Offline payments go to sendOrder, while online and Google Pay payments go to
 * sendWebOrder. Both successful paths track the purchase, clear the cart and BranchDataHolder,
 * then move to another screen, using the argument price when the response has no sumToPay.
 */
package personalinfo

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.branch.select.BaseFragment
import app.command.GetPromoOfferCommand
import app.command.SendOrderRequest
import app.command.SendWebOrderRequest
import app.dialog.DialogConfig
import app.dialog.addOkButton
import app.navigation.ScreenFactory
import app.navigation.listenForResult
import app.observer.CallbackObserver
import app.observer.ReportingObserver
import app.offers.OrderAvailability
import app.offers.OrderManager
import app.order.PayUseCase
import app.prefs.LocationPrefs
import app.prefs.UserPrefs
import app.util.DialogUtils
import app.util.getAppComponent
import app.util.getStringOrEmpty
import app.util.showChildPicker
import app.branch.BranchDataHolder
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentType
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.data.ws.response.SendOrderResponse
import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.feature.personalinfo.view.ProcessOrderView
import com.google.gson.JsonObject
import analytics.CheckoutTracker
import javax.inject.Inject
import location.LocationMapper
import ru.FoodSoul.KrasnodarNet.R
import di.AppComponent

class PersonalInfoFragment : BaseFragment() {

    @Inject
    lateinit var orderManager: OrderManager
    @Inject
    lateinit var payUseCase: PayUseCase

    /**
     * Non-null only between onViewCreated and onDestroyView, and only if the inflated root is a
     * ProcessOrderView; every use goes through ?. so calls are skipped when it is null.
     */
    private var orderView: ProcessOrderView? = null
    /**
     * Fallback price read from the arguments. For example, with an argument of 1500.0 and a null
     * sumToPay in the response, trackPurchase receives 1500.0.
     */
    private var orderPrice: Double = 0.0
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.personal_info_activity, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every pending post on mainHandler so nothing queued there runs after the view is
        // gone.
        mainHandler.removeCallbacksAndMessages(null)
        orderView = null
    }

    override fun onStart() {
        super.onStart()
        // Sends the user back to the menu whenever the screen becomes visible with an empty cart
        // or with ordering unavailable.
        if (cartManager().isEmpty || !OrderAvailability.checkAvailability(context))
            getAppComponent().openMenu()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        payUseCase.attach(this)

        // A safe cast: if the root view is not a ProcessOrderView, orderView stays null and none
        // of the listeners below are attached.
        orderView = (view as? ProcessOrderView)?.apply {
            setFlagListListener { showPhoneFormatPicker(it) }
        }

        // A missing argument gives 0.0.
        orderPrice = arguments?.getDouble(EXTRA_ORDER_PRICE) ?: 0.0

        orderView?.setOrderPrice(orderPrice)
        orderView?.setListener(object : ProcessOrderView.OrderListener {
            override fun onOrderConfirmed(order: JsonObject, payment: Payment) {
                // Payment types other than OFFLINE, ONLINE and GOOGLE_PAY send nothing.
                when (payment.type) {
                    PaymentType.OFFLINE -> sendOrder(order)
                    PaymentType.ONLINE, PaymentType.GOOGLE_PAY -> sendWebOrder(order, payment)
                    else -> {}
                }
            }
        })
        orderView?.setSelectUserAddressListener(OrderDetailsClickAction)
        orderView?.setSelectPickupAddressListener(PickupAddressClickAction)
        orderView?.setSelectLocationListener {
            // The result listener is registered before navigating to the district list. Only a
            // Boolean true result counts; any other result is ignored. After a change, totals are
            // recalculated, and if ordering is no longer allowed the menu switches to the basket.
            listenForResult(REQUEST_DISTRICT) { result ->
                if (result !is Boolean || !result)
                    return@listenForResult
                orderView?.updateTotals()
                if (!orderManager.isOrderAllowed(context)) {
                    menuController()?.setCurrentItem(MenuTypeItem.BASKET, true)
                }
            }
            val city = LocationPrefs.getSelectedCity()
            // A null city gives an empty district list and false for hasCoordinates, which becomes
            // true when at least one district has polygon coordinates.
            val districts = city?.districts?.map(LocationMapper::toLocationModel) ?: emptyList()
            val hasCoordinates = city?.districts?.any { it.polygons?.coordinates != null } ?: false
            getAppComponent().navigateTo(
                    ScreenFactory.locationListScreen(getStringOrEmpty(R.string.location_district), ArrayList(districts),
                            REQUEST_DISTRICT, true, hasCoordinates), false)
        }
    }

    private fun initViews() {
        setupToolbar(requireView().findViewById(R.id.personalInfoToolbar))
    }

    override fun onResume() {
        super.onResume()
        updateView()
    }

    /**
     * Called from onResume, so the address, totals and promo validity are refreshed each time the
     * screen returns to the foreground.
     */
    fun updateView() {
        orderView?.setAddress(UserPrefs.getAddress())
        orderView?.updateTotals()
        checkPromoCodes()
    }

    /**
     * Handed to addOkButton by PromoDialogShowAction; pressing OK does nothing beyond the dialog's
     * own handling.
     */
    private object PromoDialogNoOpAction : () -> Unit {
        private fun doNothing() {
        }

        override fun invoke() {
            doNothing()
        }
    }

    /**
     * Passed to DialogUtils.showMessage when a promo offer comes back with no data or is no longer
     * visible; it adds an OK button with a no-op action.
     */
    private object PromoDialogShowAction : (DialogConfig) -> Unit {
        private fun showPromoDialog(dialog: DialogConfig) {

            dialog.addOkButton(false, PromoDialogNoOpAction)
        }

        override fun invoke(dialog: DialogConfig) {
            showPromoDialog(dialog)
        }
    }

    private object DialogNoOpAction : () -> Unit {
        private fun doNothing() {
        }

        override fun invoke() {
            doNothing()
        }
    }

    /**
     * Same shape as PromoDialogShowAction, used for the error path of the promo check.
     */
    private object DialogShowAction : (DialogConfig) -> Unit {
        private fun showDialog(dialog: DialogConfig) {
            dialog.addOkButton(false, DialogNoOpAction)
        }

        override fun invoke(dialog: DialogConfig) {
            showDialog(dialog)
        }
    }

    /**
     * Singleton objects hold no fragment reference; they navigate through getAppComponent when the
     * view's address rows are tapped.
     */
    private object OrderDetailsClickAction : () -> Unit {
        private fun openOrderDetails() {
            getAppComponent().navigateTo(ScreenFactory.addressesListScreen(ReturnMenuTypeItem.ORDER_DETAILS), false)
        }

        override fun invoke() {
            openOrderDetails()
        }
    }

    private object PickupAddressClickAction : () -> Unit {
        private fun openPickupAddress() {
            getAppComponent().navigateTo(ScreenFactory.pickUpScreen(), false)
        }

        override fun invoke() {
            openPickupAddress()
        }
    }

    private fun checkPromoCodes() {
        // Sends one GetPromoOfferCommand per active offer that has a promo code; offers with a
        // null code are skipped. Each response is handled on its own, so several offers can
        // trigger several dialogs and removals.
        for (specialOffer in cartManager().getActivePromoOffers(false)) {
            val promoCode = specialOffer.promoCode ?: continue
            val cmd = GetPromoOfferCommand(promoCode)
            val observer = CallbackObserver<GetPromoOfferResponse>().apply {
                setOnError {
                    // A missing connection leaves the offer in the cart. Any other error shows the
                    // message and removes the offer.
                    if (it is NoInternetException) return@setOnError
                    DialogUtils.showMessage(context, R.string.error_promo_was_changed_deleted, false, DialogShowAction)
                    cartManager().removeOffer(specialOffer)
                }
                setOnSuccess { response ->
                    if (response.data == null || !specialOffer.isItVisible()) {
                        DialogUtils.showMessage(context, R.string.error_promo_was_changed_deleted, false, PromoDialogShowAction)
                        cartManager().removeOffer(specialOffer)
                    }
                }
            }
            dataSource().load(cmd, observer)
        }
    }

    private fun sendOrder(order: JsonObject) {
        // Tracking starts before the request. On a missing connection it is stopped, and the retry
        // action restarts it with retryTracking.
        CheckoutTracker.startOrderTracking()
        val request = SendOrderRequest(order)
        ReportingObserver<SendOrderResponse>().apply {
            setDisposable(orderView)
            setOnError { error ->
                if (error is NoInternetException) {
                    CheckoutTracker.stopOrderTracking()
                    // The retry resends the same order JSON by calling sendOrder again, which
                    // builds a fresh observer and request.
                    payUseCase.retryWith {
                        CheckoutTracker.retryTracking()
                        sendOrder(order)
                    }

                }
            }
            setOnSuccess { result ->
                if (result.isError) {
                    payUseCase.showErrorMessage()
                } else {
                    val orderPrice = result.sumToPay ?: orderPrice
                    CheckoutTracker.trackPurchase(orderPrice, LocationPrefs.getCurrencyCode())
                    // The cart and branch data are cleared only after a successful response,
                    // before the result is shown and the menu switches to order history.
                    cartManager().clearAll(afterSendOffer = true)
                    BranchDataHolder.clear()
                    payUseCase.showResult(false, result.messageSettings)
                    menuController()?.setCurrentItem(MenuTypeItem.ORDER_HISTORY, true)
                }
            }
            dataSource().load(request, this)
        }
    }

    private fun sendWebOrder(order: JsonObject, payment: Payment) {
        CheckoutTracker.startWebOrderTracking()
        val request = SendWebOrderRequest("new", order)
        ReportingObserver<SendWebOrderResponse>().apply {
            setDisposable(orderView)
            // The web order path does not check isError. It clears the cart and opens the payment
            // screen as a new root with the returned orderId and the chosen payment.
            setOnSuccess { result ->
                val orderPrice = result.sumToPay ?: orderPrice
                CheckoutTracker.trackPurchase(orderPrice, LocationPrefs.getCurrencyCode())
                cartManager().clearAll(afterSendOffer = true)
                BranchDataHolder.clear()

                getAppComponent().newRootScreen(ScreenFactory.payOrderScreen(result.orderId, payment))
            }
            dataSource().load(request, this)
        }
    }

    // Applies the picked phone format to the sender or recipient phone field
    private class PhoneFormatSelectAction(
            private val modelName: TextDataModelName?,
            private val fragment: PersonalInfoFragment
    ) : (PhoneFormat) -> Unit {
        /**
         * Model names other than the sender and recipient phone numbers are ignored.
         */
        override fun invoke(format: PhoneFormat) {
            when (modelName) {
                TextDataModelName.SENDER_PHONE_NUMBER -> fragment.orderView?.setSenderPhoneFormatId(format.id)
                TextDataModelName.RECIPIENT_PHONE_NUMBER -> fragment.orderView?.setRecipientPhoneFormatId(format.id)
                else -> {}
            }
        }
    }

    private object PhoneFormatLabel : (PhoneFormat) -> String {
        override fun invoke(format: PhoneFormat): String {
            // Falls back to an empty label when the format has no country.
            return format.country?.countryTransName().orEmpty()
        }
    }

    private fun showPhoneFormatPicker(modelName: TextDataModelName?) {
        // Formats are sorted by country name, and with sortedBy, null names sort first. If no
        // formats are stored, the method returns without showing a picker.
        val phoneFormatIds = LocationPrefs.getPhoneFormats()?.sortedBy { it.country?.countryTransName() }?.toMutableList()
                ?: return
        val currentPhoneFormatId = when (modelName) {
            TextDataModelName.SENDER_PHONE_NUMBER -> orderView?.getSenderPhoneFormatId()
            TextDataModelName.RECIPIENT_PHONE_NUMBER -> orderView?.getRecipientPhoneFormatId()
            else -> null
        }
        // The picker opens on the format whose id matches the field's current id, or with nothing
        // preselected if none matches.
        val currentPickerItems = phoneFormatIds.firstOrNull { it.id == currentPhoneFormatId }

        showChildPicker(phoneFormatIds, currentPickerItems, PhoneFormatLabel,
                PhoneFormatSelectAction(modelName, this))
    }

    companion object {
        private const val EXTRA_ORDER_PRICE = "EXTRA_ORDER_PRICE"
        private const val REQUEST_DISTRICT = "REQUEST_DISTRICT"

        fun newInstance(orderPrice: Double): PersonalInfoFragment {
            // The price is also stored in a process-wide companion field, while the fragment
            // instance itself reads it from its arguments.
            savedOrderPrice = orderPrice

            val args = Bundle()
            args.putDouble(EXTRA_ORDER_PRICE, orderPrice)

            return PersonalInfoFragment().apply {
                arguments = args
            }
        }

        /**
         * Overwritten by each newInstance call, so it holds the price passed most recently.
         */
        var savedOrderPrice: Double? = null
    }
}
