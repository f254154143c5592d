/*
 * Checks the paging rule of NotificationsController. Binding the last row asks the load-more
 * listener for the page after that row's notification, once per page, and never while the first
 * page is still loading. An empty appended page stops further requests, and setItems starts paging
 * again.
 */
package adapters

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import com.foodsoul.data.dto.Notification
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.FoodSoul.KrasnodarNet.R

@RunWith(RobolectricTestRunner::class)
class NotificationsControllerTest {

    private val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
    private val requested = mutableListOf<String?>()
    /**
     * Records the id of the notification that each load-more request starts from.
     */
    private val controller = NotificationsController().apply { setOnLoadMoreListener { requested.add(it?.id) } }

    private fun page(vararg ids: String) = ids.map { Notification(it, "Уведомление $it") }

    private fun showRow(position: Int) = controller.onBindViewHolder(controller.onCreateViewHolder(parent, 0), position)

    @Test
    fun lastRowAsksOnceForThePageAfterItAndAnEmptyPageEndsPaging() {
        controller.setLoaded(false)
        controller.setItems(page("1", "2"))
        showRow(1)
        assertEquals("nothing is asked while the first page loads", emptyList<String?>(), requested)

        controller.setLoaded(true)
        showRow(0)
        showRow(1)
        // Binding the last row twice still produces only one request.
        showRow(1)
        assertEquals(listOf<String?>("2"), requested)

        controller.addItems(page("3"))
        assertEquals(3, controller.lastPosition())
        showRow(2)
        controller.addItems(emptyList())
        // After the empty page, showing the last row again asks for nothing.
        showRow(2)
        assertEquals(listOf<String?>("2", "3"), requested)

        controller.setItems(page("4"))
        showRow(0)
        assertEquals(listOf<String?>("2", "3", "4"), requested)
    }
}
