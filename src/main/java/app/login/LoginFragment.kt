/*
 * Runs the login screen: the login view hands over an AuthDto, the phone is checked, and an
 * AuthRequest is sent through dataSource(). The response picks the next auth step screen, and
 * errors become dialogs, captcha changes, a sign-up step or one session retry. The binding exists
 * only from onCreateView until onDestroy. whereReturn comes from the arguments that newInstance
 * builds and is passed on to every step screen. The sessionRetried flag is shared by all auth
 * attempts made from one fragment instance.
 */
package app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup


import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.domain.exception.ClientFieldsException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.InitCaptchaException
import com.foodsoul.domain.exception.LimitConnectionsException
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.ReferralCodeHaveOrdersException
import com.foodsoul.domain.exception.ReferralCodeNotFountException
import com.foodsoul.domain.exception.ReferralCodeRegistrationException
import com.foodsoul.domain.exception.SessionException
import com.foodsoul.domain.exception.WrongCaptchaException

import app.util.initScreen

import app.util.getAppComponent
import app.util.getStringOrEmpty
import app.util.showChildPicker
import app.util.showDialog

import app.dialog.addOkButton

import app.navigation.ScreenFactory

import app.command.AuthRequest

import app.observer.CallbackObserver

import app.prefs.LocationPrefs
import app.prefs.UserPrefs

import app.branch.select.BaseFragment

import auth.AuthStep

import app.databinding.FragmentLoginBinding

import di.AppComponent

import kotlin.comparisons.compareValues

import ru.FoodSoul.KrasnodarNet.R

class LoginFragment : BaseFragment() {

    /**
     * Sorts phone formats by transliterated country name. compareValues puts null before any
     * non-null value, so formats with no country or no name come first. For example, null,
     * "Armenia" and "Russia" sort in that order.
     */
    class PhoneFormatComparator : Comparator<PhoneFormat> {
        override fun compare(o1: PhoneFormat, o2: PhoneFormat): Int {
            return compareValues(o1.country?.countryTransName(), o2.country?.countryTransName())
        }
    }

    private var whereReturn: MenuTypeItem? = null
    private var binding: FragmentLoginBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateView or after onDestroy, and this
     * includes use from async auth callbacks.
     */
    private val viewBinding: FragmentLoginBinding
        get() = binding!!
    // The auth request is repeated only once after the stored session is dropped
    private var sessionRetried = false

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLoginBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initScreen(this)

        setupToolbar(viewBinding.loginToolbar)

        viewBinding.loginView.setOnAuthListener { auth, isTelegram ->
            runAuth(auth, isTelegram)
        }

        viewBinding.loginView.flagListListener = {
            showPhoneFormats(it)
        }

        // Uses the same key that newInstance writes. The as? cast gives null when the value is
        // missing or has another type.
        whereReturn = arguments?.getSerializable("EXTRA_WHERE_RETURN") as? MenuTypeItem
    }

    /**
     * Validation happens before any request, so an empty phone never reaches the network. Success
     * and error both come back through the observer, and errors may call runAuth again.
     */
    private fun runAuth(auth: AuthDto, isTelegram: Boolean) {
        if (!validatePhone(auth, isTelegram)) return

        val requestParams = AuthRequestMapper.toRequestParams(auth)
        val request = AuthRequest(isTelegram = isTelegram, params = requestParams)
        val callbackObserver = CallbackObserver<AuthResponse>().apply {
            setDisposable(viewBinding.loginView)
            setOnError { error ->
                handleAuthError(auth, error, isTelegram)
            }
            setOnSuccess { response ->
                val authSession = response.auth
                // Copies the offered methods onto auth before branching, so every next step screen
                // gets them.
                auth.methods = authSession?.methods
                // The order of checks is the priority. An SMS or call code wins over Telegram, and
                // Telegram wins over call-to-number. A null auth, or one that matches none of
                // these, calls exit().
                when {
                    authSession?.isSmsCode == true || authSession?.isCallCode == true -> {
                        openAuthStep(auth, null, AuthStep.PIN)
                    }
                    authSession?.isTelegram == true -> {
                        // Stores the request id and link on auth so the Telegram step can use
                        // them. An SMS response only needs methods, so nothing extra is stored for
                        // it.
                        auth.setTelegramValues(
                            telegramRequestId = authSession.requestId,
                            telegramLink = authSession.link
                        )
                        openAuthStep(auth, null, AuthStep.TELEGRAM)
                    }
                    authSession?.isCallToNumber == true -> {
                        auth.setPhoneCallValues(
                            phoneCallRequestId = authSession.requestId,
                            phoneCallNumber = authSession.callPhone
                        )
                        openAuthStep(auth, null, AuthStep.PHONE_CALL)
                    }
                    else -> getAppComponent().exit()
                }
            }
        }

        dataSource().execute(request, callbackObserver)
    }

    /**
     * Maps each known exception type to its reaction. Only ClientFieldsException moves forward,
     * opening the sign-up step with the server's field error. Unknown errors show their own
     * message.
     */
    private fun handleAuthError(auth: AuthDto, throwable: Throwable, isTelegram: Boolean) {
        when (throwable) {
            is DeviceBlockedException -> showDialog(String.format(getStringOrEmpty(R.string.error_user_blocked), throwable.blockReason)) {
                addOkButton { }
            }
            is NoInternetException -> showDialog(R.string.error_loading) {
                addOkButton { }
            }
            is LimitConnectionsException -> showDialog(R.string.error_limit_connections) {
                addOkButton { }
            }
            is ClientFieldsException -> openAuthStep(auth, throwable.fieldError, AuthStep.SIGN_UP)
            is InitCaptchaException, is WrongCaptchaException -> {
                // On the first captcha error the captcha is only revealed. If it was already
                // shown, it is reset and an error dialog appears, so the user must solve a fresh
                // one.
                when {
                    viewBinding.loginView.isCaptchaShown() -> {
                        viewBinding.loginView.resetCaptcha()
                        showDialog(R.string.general_error_captcha) {
                            addOkButton { }
                        }
                    }
                    else -> viewBinding.loginView.showCaptcha()
                }
            }
            is SessionException -> {
                // Only the first SessionException triggers a retry. The flag is never reset in
                // this class, so later session errors from the same instance just show the
                // message.
                if (!sessionRetried) {
                    sessionRetried = true
                    retryAuthAfterSession(auth, isTelegram)
                } else {
                    showDialog(throwable.message) { addOkButton { } }
                }
            }
            is ReferralCodeNotFountException -> {
                showDialog(R.string.auth_error_referral_code) {
                    addOkButton { }
                }
            }
            is ReferralCodeHaveOrdersException -> {
                showDialog(R.string.auth_error_referral_code_registration) {
                    addOkButton { }
                }
            }
            is ReferralCodeRegistrationException -> {
                showDialog(R.string.auth_error_referral_code_already_use_registration) {
                    addOkButton { }
                }
            }
            is LimitIntervalException -> {
                showDialog(throwable.message) {
                    addOkButton { }
                }
            }
            else -> showDialog(throwable.message) { addOkButton { } }
        }
    }

    /**
     * Clears the stored session first so the repeated request is made without it. runAuth
     * validates the phone again.
     */
    private fun retryAuthAfterSession(auth: AuthDto, isTelegram: Boolean) {
        UserPrefs.clearSession()
        runAuth(auth, isTelegram)
    }

    private fun validatePhone(auth: AuthDto, isTelegram: Boolean): Boolean {
        // The Telegram flow needs no phone. Any other flow with a null or empty phone stops here
        // with a dialog.
        if (!isTelegram && auth.phone.isNullOrEmpty()) {
            showDialog(R.string.error_incorrect_phone) {
                addOkButton { }
            }
            return false
        }
        return true
    }

    private fun showPhoneFormats(phoneId: String?) {
        // If no phone formats are cached, the picker is not shown at all.
        LocationPrefs.getPhoneFormats()?.sortedWith(PhoneFormatComparator())?.let { phoneCodes ->
            val items = ArrayList(phoneCodes)
            // The match is null when phoneId is null or matches no format, and the picker then
            // opens with nothing selected.
            val selectedItem = items.find { it.id == phoneId }
            showChildPicker(items, selectedItem, { it?.country?.countryTransName().orEmpty() }) {
                // Saves the chosen id, or null when the picker gives null. The phone field is then
                // redrawn only if the view set a refresh callback.
                LocationPrefs.cachedPhoneFormatId = it?.id
                viewBinding.loginView.refreshPhoneNumberField?.invoke()
            }
        }
    }

    private fun openAuthStep(auth: AuthDto, fieldError: FieldError?, authStep: AuthStep) {
        // isCaptchaShown() is read before hideCaptcha() runs on the next line. This order lets the
        // step screen learn that a captcha was in use.
        getAppComponent().navigateTo(ScreenFactory.authCodeScreen(auth, fieldError, authStep, viewBinding.loginView.isCaptchaShown(), whereReturn), false)
        viewBinding.loginView.hideCaptcha()
    }

    companion object {

        /**
         * Always sets an arguments Bundle, but it only holds whereReturn when that value is
         * non-null. An empty bundle makes onViewCreated read null.
         */
        fun newInstance(whereReturn: MenuTypeItem?): LoginFragment {
            return LoginFragment().apply {
                val data = Bundle()
                whereReturn?.let {
                    data.putSerializable("EXTRA_WHERE_RETURN", it)
                }
                arguments = data
            }
        }
    }
}
