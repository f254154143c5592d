/*
 * Checks `ShopStatus.isOpenAt` against a fixed week and, for pre-orders, against a lead time
 * stored in `BranchDataHolder`. `at` turns a day number and an "HH:mm" string into a calendar
 * moment. `open` evaluates several times of one day in the order given. Branch data is global, so
 * it is cleared after each test.
 */
package menu

import app.offers.ShopStatus
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.delivery.WorkTimeDay
import com.foodsoul.data.dto.settings.PreOrderLimit
import com.foodsoul.data.dto.settings.PreOrderSettings
import com.foodsoul.data.dto.settings.PreOrderTimeLimits
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.ws.response.BranchDataResponse
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import app.branch.BranchDataHolder
import java.util.Calendar

/** Open, closed and pre-order time windows of a branch's week */
class WorkTimeTest {

    // Monday 10:00-23:59, Tuesday continues it past midnight till 02:00, the rest closed
    private val week = WorkTime(listOf(
        WorkTimeDay(listOf(TimePeriod("10:00", "23:59"))),
        WorkTimeDay(listOf(TimePeriod("00:00", "02:00")))
    ) + List(5) { WorkTimeDay() })

    /**
     * The pre-order test stores branch data globally; clearing it keeps the other test free of the
     * lead time.
     */
    @After
    fun clear() = BranchDataHolder.clear()

    /** 2026-12-07 is a Monday */
    private fun at(day: Int, time: String) = Calendar.getInstance().apply {
        set(2026, Calendar.DECEMBER, 6 + day, time.substringBefore(':').toInt(), time.substringAfter(':').toInt(), 0)
    }

    /**
     * The results come back in the order the times were given.
     */
    private fun open(day: Int, vararg times: String, preorder: Boolean = false) =
        times.map { ShopStatus.isOpenAt(week, at(day, it), preorder) }

    @Test
    fun openOnlyWithinTheDaysPeriods() {
        // Both ends of the period count as open: 10:00 and 23:59 are in, 09:59 is not.
        assertEquals(listOf(false, true, true), open(1, "09:59", "10:00", "23:59"))
        // Day 2 is Tuesday, so its own 00:00–02:00 period applies: 01:30 is open and 02:01 is past
        // its end.
        assertEquals(listOf(true, false), open(2, "01:30", "02:01"))
        // Day 3 has no periods, so it is closed all day.
        assertEquals(listOf(false), open(3, "12:00"))
    }

    @Test
    fun preorderWaitsTheLeadTimeExceptAfterMidnight() {
        // The limit of 60 is set through the branch data, which `ShopStatus` reads.
        BranchDataHolder.setBranchData(BranchDataResponse(regionalSettings = RegionalSettings(
            preOrderSettings = PreOrderSettings(timeLimits = PreOrderTimeLimits(PreOrderLimit(60))))))
        // With the 60 limit, 10:30 is refused and 11:00, an hour after the 10:00 opening, is
        // accepted.
        assertEquals(listOf(false, true), open(1, "10:30", "11:00", preorder = true))
        // After midnight the Tuesday period is taken without that wait.
        assertEquals(listOf(true), open(2, "00:30", preorder = true))
    }
}
