/*
 * One view shows every step after the phone number. setState switches which input is visible and
 * sets the message text. A click copies the name or code for the current step into the current
 * AuthDto and hands that DTO to the listener. Callers drive the view through the AuthView methods:
 * they set the listener, pass server results to showAuthResult, which replaces the whole AuthDto,
 * and call setState. showLoading and hideLoading disable and re-enable the button around a
 * request.
 */
package auth

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.util.bindView
import app.util.getStringOrEmpty
import app.util.setGone
import app.util.setVisible
import app.util.updateVisibility
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.auth.AuthMethods
import ru.FoodSoul.KrasnodarNet.R

/**
 * Шаги входа после номера телефона: регистрация (имя), код из СМС или звонка, Telegram, звонок на номер
 */
class AuthCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), AuthView {

    private val messageView: TextView by bindView(R.id.authMessage)
    private val nameField: EditText by bindView(R.id.authName)
    private val codeField: EditText by bindView(R.id.authCode)
    private val errorView: TextView by bindView(R.id.authError)
    private val button: TextView by bindView(R.id.authButton)
    private val progress: View by bindView(R.id.authProgress)

    private var auth = AuthDto()
    /**
     * The step starts at PIN, so a click before any setState copies the code field.
     */
    private var state = AuthStep.PIN
    private var listener: ((authResult: AuthDto) -> Unit)? = null

    override var authMethods: AuthMethods? = null

    init {
        View.inflate(context, R.layout.custom_auth_code, this)
        button.setOnClickListener {
            when (state) {
                // The typed value goes into the same AuthDto that carries the phone and the other
                // fields from the last result.
                AuthStep.SIGN_UP -> auth.name = nameField.text.toString().trim()
                AuthStep.PIN -> auth.code = codeField.text.toString().trim()
                else -> Unit
            }
            // The previous error is hidden on each click; showError makes it visible again.
            errorView.setGone()
            listener?.invoke(auth)
        }
    }

    override fun showLoading() {
        progress.setVisible()
        button.isEnabled = false
    }

    override fun hideLoading() {
        progress.setGone()
        button.isEnabled = true
    }

    override fun onAction() = showLoading()

    override fun onDismiss() = hideLoading()

    override fun setState(state: AuthStep) {
        this.state = state
        nameField.updateVisibility(state == AuthStep.SIGN_UP)
        codeField.updateVisibility(state == AuthStep.PIN)
        button.updateVisibility(state != AuthStep.SUCCESS)
        // The code field is cleared on every state change, even when the step stays at PIN.
        codeField.setText("")
        messageView.text = when (state) {
            AuthStep.SIGN_UP -> getStringOrEmpty(R.string.auth_sign_up)
            // The call wording is used only when authMethods.current is "call"; anything else,
            // including null methods, gets the SMS text.
            AuthStep.PIN -> String.format(
                getStringOrEmpty(if (authMethods?.current == "call") R.string.auth_code_call else R.string.auth_code_sms),
                auth.phone
            )
            AuthStep.TELEGRAM -> String.format(getStringOrEmpty(R.string.auth_telegram), auth.telegramLink)
            AuthStep.PHONE_CALL -> String.format(getStringOrEmpty(R.string.auth_phone_call), auth.callPhone)
            AuthStep.SUCCESS -> getStringOrEmpty(R.string.auth_success)
        }
        // Only SIGN_UP gets the next label; SUCCESS hides the button, so every other visible step
        // reads sign in.
        button.text = getStringOrEmpty(if (state == AuthStep.SIGN_UP) R.string.general_next else R.string.auth_sign_in)
    }

    /** Ошибки полей с сервера: неверный код, не указано имя */
    override fun showError(httpError: FieldError) {
        // Messages from all fields are joined one per line without the field names; an empty map
        // leaves the error view visible but blank.
        errorView.text = httpError.fields.values.joinToString("\n")
        errorView.setVisible()
    }

    override fun showAuthResult(authResult: AuthDto) {
        auth = authResult
        nameField.setText(authResult.name)
    }

    override fun setAuthListener(listener: (authResult: AuthDto) -> Unit) {
        this.listener = listener
    }

    override fun updateAuthMethods(authMethods: AuthMethods) {
        this.authMethods = authMethods
    }
}
