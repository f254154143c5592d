/*
 * Runs the sign-in step after the phone number, with the AuthDto, starting AuthStep, optional
 * field error and return section taken from its arguments. AuthCodeView hands entered data to
 * sendAuth, which posts an AuthRequest. If the server asks for an SMS or call code the view moves
 * to PIN; otherwise it moves to SUCCESS. After success the client profile is loaded and the menu
 * switches to whereReturn, even if that load fails. Field errors appear in the view and other
 * errors in a dialog.
 */
package app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.branch.select.BaseFragment
import app.command.AuthRequest
import app.command.ClientCommand
import app.dialog.addOkButton
import app.observer.CallbackObserver
import app.util.showDialog
import auth.AuthCodeView
import auth.AuthStep
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.data.ws.response.ClientResponse
import com.foodsoul.domain.exception.ClientFieldsException
import di.AppComponent
import ru.FoodSoul.KrasnodarNet.R

/**
 * Шаг входа после номера: имя при регистрации, затем код; после входа клиент возвращается в раздел [whereReturn]
 */
class AuthCodeFragment : BaseFragment() {

    private lateinit var authView: AuthCodeView
    private lateinit var state: AuthStep
    private var whereReturn: MenuTypeItem? = null

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_auth_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.authCodeToolbar))
        val arguments = requireArguments()
        // AuthDto and AuthStep must be in the arguments, because these casts throw when they are
        // absent. The return section and field error use as? and may be missing.
        val auth = arguments.getSerializable(EXTRA_AUTH) as AuthDto
        whereReturn = arguments.getSerializable(EXTRA_WHERE_RETURN) as? MenuTypeItem
        authView = view.findViewById(R.id.authCodeView)
        authView.showAuthResult(auth)
        auth.methods?.let { authView.updateAuthMethods(it) }
        // Runs after authView is assigned, because setState writes to it.
        setState(arguments.getSerializable(EXTRA_STATE) as AuthStep)
        (arguments.getSerializable(EXTRA_FIELD_ERROR) as? FieldError)?.let { authView.showError(it) }
        // Attached last, after the view shows the starting data.
        authView.setAuthListener { sendAuth(it) }
    }

    private fun setState(state: AuthStep) {
        this.state = state
        authView.setState(state)
    }

    private fun sendAuth(auth: AuthDto) {
        // The request is a Telegram one only while the current step is TELEGRAM; from PIN it is
        // not.
        val request = AuthRequest(isTelegram = state == AuthStep.TELEGRAM, params = AuthRequestMapper.toRequestParams(auth))
        val callbackObserver = CallbackObserver<AuthResponse>().apply {
            setDisposable(authView)
            setOnError { error ->
                when (error) {
                    is ClientFieldsException -> error.fieldError?.let { authView.showError(it) }
                    else -> showDialog(error.message) { addOkButton { } }
                }
            }
            setOnSuccess { response ->
                val authSession = response.auth
                // Either code type moves to PIN, and the new methods are stored on the submitted
                // AuthDto. A null auth in the response falls through to SUCCESS.
                if (authSession?.isSmsCode == true || authSession?.isCallCode == true) {
                    auth.methods = authSession.methods
                    authSession.methods?.let { authView.updateAuthMethods(it) }
                    setState(AuthStep.PIN)
                } else {
                    setState(AuthStep.SUCCESS)
                    loadClientAndReturn()
                }
            }
        }
        dataSource().execute(request, callbackObserver)
    }

    /** Профиль клиента сохраняется в UserPrefs (ClientCommand), затем открывается раздел, ради которого входили */
    private fun loadClientAndReturn() {
        // Success and error both return, so a failed profile load does not hold the user on this
        // screen.
        fun returnBack() {
            // Falls back to MENU when no return section was given.
            menuController()?.setCurrentItem(whereReturn ?: MenuTypeItem.MENU, true)
        }
        dataSource().execute(ClientCommand(), CallbackObserver<ClientResponse>().apply {
            setDisposable(authView)
            setOnSuccess { returnBack() }
            setOnError { returnBack() }
        })
    }

    companion object {
        private const val EXTRA_AUTH = "EXTRA_AUTH"
        private const val EXTRA_FIELD_ERROR = "EXTRA_FIELD_ERROR"
        private const val EXTRA_STATE = "EXTRA_STATE"
        private const val EXTRA_WHERE_RETURN = "EXTRA_WHERE_RETURN"

        /**
         * Stores the auth data, field error, step and return section under the keys onViewCreated
         * reads. A null field error or return section is read back as absent.
         */
        fun newInstance(
            authDto: AuthDto,
            fieldsError: FieldError?,
            state: AuthStep,
            isCaptchaEnabled: Boolean,
            whereReturn: MenuTypeItem?
        ): AuthCodeFragment = AuthCodeFragment().apply {
            arguments = Bundle().apply {
                putSerializable(EXTRA_AUTH, authDto)
                putSerializable(EXTRA_FIELD_ERROR, fieldsError)
                putSerializable(EXTRA_STATE, state)
                putSerializable(EXTRA_WHERE_RETURN, whereReturn)
            }
        }
    }
}
