/*
 * Builds a notification that opens MainActivity in a fresh task, with the push type, menu item and
 * optional feedback id passed as extras. Each notification gets its own PendingIntent request code
 * from a counter shared by all instances.
 */
package notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import app.prefs.SettingsPrefs
import app.util.getAccentColor
import app.util.getPushIconRes
import app.util.getStringOrEmpty
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.push.PushType
import com.foodsoul.presentation.feature.main.activity.MainActivity
import ru.FoodSoul.KrasnodarNet.R
import java.util.concurrent.atomic.AtomicInteger

class NotificationHelper(private val context: Context) {

    /**
     * NEW_TASK with CLEAR_TASK starts MainActivity as the root of a new task and finishes the
     * activities already in it.
     */
    private fun createBaseIntent(context: Context, actionValue: String, pushType: PushType): Intent {
        return Intent(context, MainActivity::class.java).apply {
            action = actionValue
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra("PUSH_TYPE", pushType)
        }
    }

    private fun createOpenIntent(context: Context, menuTypeItem: MenuTypeItem, pushType: PushType, id: String?): Intent {
        return createBaseIntent(context, MainActivity.PUSH_ACTION_OPEN, pushType).apply {
            putExtra(MainActivity.EXTRA_TYPE_ITEM, menuTypeItem)
            id?.let { putExtra("EXTRA_FEEDBACK_ID", it) }
        }
    }

    private fun createPendingIntent(menuTypeItem: MenuTypeItem, pushType: PushType, id: String?): PendingIntent {
        val intent = createOpenIntent(context, menuTypeItem, pushType, id)
        // у каждого уведомления свой PendingIntent, иначе нажатие откроет раздел другого уведомления
        val requestCode = requestCodes.incrementAndGet()

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is passed
        // there; earlier versions use FLAG_UPDATE_CURRENT.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun getNotificationIcon(): Int {
        return SettingsPrefs.fieldOfActivity.getPushIconRes()
    }

    fun buildNotification(
        title: String?,
        message: String?,
        id: String?,
        channelId: String,
        menuTypeItem: MenuTypeItem,
        pushType: PushType
    ): Notification {
        val res = context.resources
        // The launcher foreground image is used as the large icon; the small icon comes from the
        // configured field of activity.
        val notificationIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher_foreground)

        // A null title falls back to the app name and a null message to empty text, which also
        // fills the expanded big-text view.
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title ?: getStringOrEmpty(R.string.app_name))
            .setContentText(message ?: "")
            .setStyle(NotificationCompat.BigTextStyle().bigText(message ?: ""))
            .setContentIntent(createPendingIntent(menuTypeItem, pushType, id))
            .setColor(context.getAccentColor())
            .setSmallIcon(getNotificationIcon())
            .setLargeIcon(notificationIcon)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)

        return builder.build()
    }

    private companion object {
        /**
         * Seeded with the current millisecond time truncated to Int; incrementAndGet gives each
         * call a distinct code, even across threads.
         */
        val requestCodes = AtomicInteger(System.currentTimeMillis().toInt())
    }
}
