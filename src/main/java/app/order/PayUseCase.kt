package app.order

import androidx.fragment.app.Fragment
import app.dialog.addButtonWithRes
import app.dialog.addCancelButton
import app.dialog.addOkButton
import app.util.getStringOrEmpty
import app.util.showDialog
import app.util.showMessageDialog
import com.foodsoul.data.dto.payment.MessageSettings
import java.lang.ref.WeakReference
import ru.FoodSoul.KrasnodarNet.R

/**
 * Диалоги отправки заказа на экране, к которому привязан: повтор без сети, ошибка и сообщение о принятом заказе
 */
class PayUseCase {

    /**
     * A weak reference, so a closed screen is not held in memory; once it is collected, context is
     * null.
     */
    private var screen: WeakReference<Fragment>? = null

    fun attach(fragment: Fragment) {
        screen = WeakReference(fragment)
    }

    private val context get() = screen?.get()?.context

    /** Нет сети: заказ можно отправить ещё раз */
    fun retryWith(action: () -> Unit) = context.showDialog(R.string.error_no_internet) {
        addButtonWithRes(R.string.general_retry, listener = action)
        addCancelButton {}
    }

    fun showErrorMessage() = context.showMessageDialog(R.string.error_send_order) {}

    /** Заказ принят (или оплачен, [isOnline]): сообщение сервера, иначе общее */
    fun showResult(isOnline: Boolean, messageSettings: MessageSettings?) {
        // The server title wins. Only when it is absent does isOnline choose the local text.
        val title = messageSettings?.title
            ?: getStringOrEmpty(if (isOnline) R.string.order_paid else R.string.order_accepted)
        // The message may be null; the dialog then shows the title only.
        context.showDialog(title, messageSettings?.message) { addOkButton {} }
    }
}
