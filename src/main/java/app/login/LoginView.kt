/*
 * Phone-number login form. On creation it inflates its layout, shows the code of the saved phone
 * format and, when masks are enabled, attaches a mask watcher to the phone field. A click on the
 * code passes the saved format id to flagListListener. A click on the button builds an AuthDto
 * from the phone and the captcha, and passes it with false to the auth listener. The captcha is
 * sent only while its section is visible. Callers show, reload and hide the captcha, and
 * onAction/onDismiss swap the button for the progress indicator while a request runs.
 */
package app.login

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.prefs.LocationPrefs
import app.sheet.ActionListener
import app.sheet.CaptchaView
import app.util.bindView
import app.util.isVisible
import app.util.setGone
import app.util.setVisible
import com.foodsoul.data.dto.auth.AuthDto
import phonemask.PhoneMaskWatcher
import ru.FoodSoul.KrasnodarNet.R

/**
 * Вход по телефону: формат номера страны, номер по маске, капча, когда её требует сервер, и кнопка получения кода
 */
class LoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), ActionListener {

    private val phoneFormatView: TextView by bindView(R.id.loginPhoneFormat)
    private val phoneField: EditText by bindView(R.id.loginPhone)
    private val captchaContainer: View by bindView(R.id.loginCaptchaContainer)
    private val captchaView: CaptchaView by bindView(R.id.loginCaptchaView)
    private val captchaField: EditText by bindView(R.id.loginCaptchaText)
    private val loginButton: View by bindView(R.id.loginButton)
    private val progress: View by bindView(R.id.loginProgress)

    private var maskWatcher: PhoneMaskWatcher? = null
    private var authListener: ((AuthDto, Boolean) -> Unit)? = null

    var flagListListener: ((String?) -> Unit)? = null
    /**
     * Exposes applyPhoneFormat so a caller can re-read the saved format after it changes, which
     * also clears the number typed so far.
     */
    val refreshPhoneNumberField: (() -> Unit)? = ::applyPhoneFormat

    init {
        // The layout is inflated first because the listeners below reach bound views that live in
        // it.
        View.inflate(context, R.layout.custom_login, this)
        phoneFormatView.setOnClickListener { flagListListener?.invoke(LocationPrefs.getPhoneFormatId()) }
        loginButton.setOnClickListener {
            // takeIf gives null while the captcha section is hidden, so no captcha is sent then.
            val captcha = captchaField.text.toString().takeIf { isCaptchaShown() }
            authListener?.invoke(AuthDto(phone = phone(), captcha = captcha), false)
        }
        captchaView.refreshClickListener = { captchaField.setText("") }
        captchaView.bindRefreshClick()
        applyPhoneFormat()
    }

    fun setOnAuthListener(listener: (auth: AuthDto, isTelegram: Boolean) -> Unit) {
        authListener = listener
    }

    /** Маска номера выбранного формата ("(###) ###-##-##" с кодом страны впереди), если маски включены */
    private fun applyPhoneFormat() {
        val format = LocationPrefs.findPhoneFormat(LocationPrefs.getPhoneFormatId())
        phoneFormatView.text = format?.code
        // The old watcher is removed before a new one is added, otherwise both would react to
        // every change of the field.
        maskWatcher?.let { phoneField.removeTextChangedListener(it) }
        phoneField.onFocusChangeListener = null
        // The field is cleared before the new watcher is attached, so digits typed for the
        // previous format are dropped and the new watcher does not see the clearing.
        phoneField.setText("")
        val mask = format?.mask?.takeIf { LocationPrefs.isPhoneMaskEnabled() }
        // The country code is put in front and each # becomes _, e.g. code "+7" and mask "(###)
        // ###-##-##" give "+7(___) ___-__-__". With masks off or no format found, the watcher
        // stays null.
        maskWatcher = mask?.let { PhoneMaskWatcher(format?.code.orEmpty() + it.replace('#', '_'), phoneField) }
        maskWatcher?.let { phoneField.addTextChangedListener(it) }
    }

    /**
     * Without a watcher the raw text is used, trimmed at both ends.
     */
    private fun phone(): String = maskWatcher?.getUnmaskedText() ?: phoneField.text.toString().trim()

    fun isCaptchaShown(): Boolean = captchaContainer.isVisible()

    /**
     * Shows the section and also clears the answer and loads a new image through resetCaptcha.
     */
    fun showCaptcha() {
        captchaContainer.setVisible()
        resetCaptcha()
    }

    fun resetCaptcha() {
        captchaField.setText("")
        captchaView.loadCaptcha()
    }

    fun hideCaptcha() {
        captchaField.setText("")
        captchaContainer.setGone()
    }

    /**
     * Disables the button while progress is shown, so a second request cannot be started from it
     * until onDismiss.
     */
    override fun onAction() {
        progress.setVisible()
        loginButton.isEnabled = false
    }

    override fun onDismiss() {
        progress.setGone()
        loginButton.isEnabled = true
    }
}
