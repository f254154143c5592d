/*
 * Turns three app-defined broadcast actions into calls to overridable hooks, and its companion
 * sends those same broadcasts. A subclass overrides the hooks it needs and registers itself with
 * the filter from createFilter(), so only these actions reach onReceive. The bonus-expiration
 * event carries its text in the KEY_MESSAGE extra, and both the sender and the receiver drop the
 * event when that text is null.
 */
package app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

open class OrderEventReceiver : BroadcastReceiver() {

    /**
     * Only actions in this list are added to the filter, so a new action needs an entry here as
     * well as a branch in onReceive.
     */
    private val actions = listOf(ACTION_CHANGE_STATUS_ORDER, ACTION_BONUSES_EXPIRATION, ACTION_NEW_SPECIAL_OFFER)

    fun createFilter(): IntentFilter = IntentFilter().also { filter ->
        actions.forEach { filter.addAction(it) }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Without an intent there is no action to route, so nothing is called.
        if (intent == null) return

        when (intent.action) {
            ACTION_CHANGE_STATUS_ORDER -> onOrderStatusChanged()

            ACTION_BONUSES_EXPIRATION -> {
                // A broadcast without the message extra is ignored rather than passed on as an
                // empty string.
                val message = intent.getStringExtra(KEY_MESSAGE) ?: return
                onBonusesExpiration(message)
            }

            ACTION_NEW_SPECIAL_OFFER -> onNewSpecialOffer()
        }
    }

    open fun onOrderStatusChanged() {
    }

    open fun onBonusesExpiration(message: String) {
    }

    open fun onNewSpecialOffer() {
    }

    /**
     * Each sender builds an intent with no target component, so every receiver registered for the
     * action gets it.
     */
    companion object EventSender {

        fun sendOrderStatusChange(context: Context) {
            val intent = Intent().apply { action = ACTION_CHANGE_STATUS_ORDER }
            context.sendBroadcast(intent)
        }

        fun sendBonusesExpiration(context: Context, messageString: String?) {
            // A null message sends nothing, which matches the receiver dropping intents that lack
            // the extra.
            val message = messageString ?: return
            val intent = Intent().apply {
                action = ACTION_BONUSES_EXPIRATION
                putExtra(KEY_MESSAGE, message)
            }
            context.sendBroadcast(intent)
        }

        fun sendNewSpecialOffer(context: Context) {
            val intent = Intent().apply { action = ACTION_NEW_SPECIAL_OFFER }
            context.sendBroadcast(intent)
        }
    }
}

/**
 * The action strings are built from this prefix plus an event suffix.
 */
private const val PKG_NAME = "com.foodsoul"

const val ACTION_BONUSES_EXPIRATION = "$PKG_NAME.BONUSES_EXPIRATION"
const val ACTION_CHANGE_STATUS_ORDER = "$PKG_NAME.CHANGE_STATUS_ORDER"
const val ACTION_NEW_SPECIAL_OFFER = "$PKG_NAME.NEW_SPECIAL_OFFER"
const val KEY_MESSAGE = "KEY_MESSAGE"
