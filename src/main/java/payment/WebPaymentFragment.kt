/*
 * Shows a payment page in a WebView with JavaScript on. The normal instance loads urlBack.url and
 * watches navigation. As soon as the page heads to an address starting with backUrl, the load is
 * stopped, the order id is posted under REQUEST_PAYMENT and the screen exits. The 3-D Secure
 * instance instead POSTs its parameters form-encoded to the D3S url and has no back address to
 * watch.
 */
package payment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.branch.select.BaseFragment
import app.navigation.postResult
import app.util.getAppComponent
import com.foodsoul.data.dto.payment.D3S
import com.foodsoul.data.dto.payment.UrlBack
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import java.net.URLEncoder
import ru.FoodSoul.KrasnodarNet.R

/**
 * Страница оплаты заказа (сервис оплаты): когда она уходит на адрес возврата, оплата закончилась и экран
 * возвращается, передав номер заказа для проверки; страница 3-D Secure открывается со своими параметрами
 */
class WebPaymentFragment : BaseFragment() {

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_web_payment, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FSToolbar>(R.id.webPaymentToolbar).let {
            setupToolbar(it)
            it.setTitle(R.string.web_payment_title)
        }
        // Each factory sets only one of these; the other stays null.
        val urlBack = arguments?.getSerializable(EXTRA_URL_BACK) as? UrlBack
        val d3s = arguments?.getSerializable(EXTRA_D3S) as? D3S
        view.findViewById<WebView>(R.id.webPaymentView).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // Returning false lets the WebView load the address itself, so without a back
                    // address every navigation proceeds.
                    val backUrl = urlBack?.backUrl ?: return false
                    // Matched by prefix, so query parameters that the payment service appends to
                    // the back address still count.
                    if (!request.url.toString().startsWith(backUrl)) return false
                    finishPayment()
                    return true
                }
            }
            val url = urlBack?.url
            val d3sUrl = d3s?.url
            // A page address takes priority; if neither is present, the WebView stays empty.
            when {
                url != null -> loadUrl(url)
                // Example: params {a: "1 2", b: "x"} become the body a=1+2&b=x, in the map's
                // iteration order.
                d3sUrl != null -> postUrl(d3sUrl, d3s.params.orEmpty().entries.joinToString("&") {
                    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
                }.toByteArray())
            }
        }
    }

    private fun finishPayment() {
        // The 3-D Secure instance has no order id, so it exits without posting a result.
        arguments?.getString(EXTRA_ORDER_ID)?.let { postResult(REQUEST_PAYMENT, it) }
        getAppComponent().exit()
    }

    companion object {
        /** Ключ результата: номер заказа, оплата которого закончилась */
        const val REQUEST_PAYMENT = "REQUEST_PAYMENT"
        private const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"
        private const val EXTRA_URL_BACK = "EXTRA_URL_BACK"
        private const val EXTRA_D3S = "EXTRA_D3S"

        fun newInstance(orderId: String, urlBack: UrlBack) = WebPaymentFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_ORDER_ID, orderId)
                putSerializable(EXTRA_URL_BACK, urlBack)
            }
        }

        fun newD3sInstance(d3s: D3S) = WebPaymentFragment().apply {
            arguments = Bundle().apply { putSerializable(EXTRA_D3S, d3s) }
        }
    }
}
