/*
 * Shows a captcha image from a server, with a refresh button that reloads it. loadCaptcha fills
 * one of two URL templates, picked by the test-server flag, with pixel sizes from dimension
 * resources, the application UUID, the current time in millis and the device language, then hands
 * the URL to the web image view. Call bindRefreshClick to wire the button. A click disables the
 * button, calls refreshClickListener, reloads the image and starts a rotation. The rotation's end
 * re-enables the button, so a second tap can't start while one is still spinning.
 */
package app.sheet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.config.TimeProvider
import app.network.ApiFactory
import app.prefs.SettingsPrefs
import app.util.getDimenPixelSize
import app.util.bindView
import com.foodsoul.presentation.base.view.IconImageView
import com.foodsoul.presentation.base.view.WebImageView
import ru.FoodSoul.KrasnodarNet.R
import java.util.Locale

class CaptchaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val refreshButton: IconImageView by bindView(R.id.loginCaptchaRefresh)
    private val loginCaptcha: WebImageView by bindView(R.id.loginCaptcha)

    var refreshClickListener: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.custom_captcha, this)
    }

    fun bindRefreshClick() {
        refreshButton.setOnClickListener { view ->
            view.isEnabled = false
            // Stops any rotation still running so the new one starts from the beginning.
            view.clearAnimation()
            refreshClickListener?.invoke()
            loadCaptcha()
            view.startAnimation(refreshAnimation)
        }
    }

    fun loadCaptcha() {
        // The millisecond timestamp gives each request a different URL, so a refresh asks the
        // server again instead of reusing the previous address.
        loginCaptcha.loadImage(ApiFactory.getServerUrl(String.format(if (SettingsPrefs.isTestServer) API_CAPTCHA_DEV else API_CAPTCHA, context.getDimenPixelSize(R.dimen.captcha_width), context.getDimenPixelSize(R.dimen.captcha_height), context.getDimenPixelSize(R.dimen.font_size_20), SettingsPrefs.applicationUUID, TimeProvider.now().timeInMillis, Locale.getDefault().language)), true)
    }

    /**
     * Loaded on first use; its end callback is the only place the refresh button is enabled again.
     */
    private val refreshAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.circle_rotate).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    refreshButton.isEnabled = true
                }

                override fun onAnimationStart(animation: Animation) {}
            })
        }
    }

    companion object {
        /**
         * The positional arguments, in order: width, height, font size, section (filled with the
         * application UUID), timestamp and language.
         */
        private const val API_CAPTCHA_DEV = "https://captcha-dev.example/captcha/?width=%1\$s&height=%2\$s&font_size=%3\$s&section=%4\$s&timestamp=%5\$s&language=%6\$s"
        private const val API_CAPTCHA = "https://captcha.example/captcha/?width=%1\$s&height=%2\$s&font_size=%3\$s&section=%4\$s&timestamp=%5\$s&language=%6\$s"
    }
}
