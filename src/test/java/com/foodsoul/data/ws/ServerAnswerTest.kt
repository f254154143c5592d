/*
 * Parses server JSON with the Gson from ApiFactory.buildGson and checks how the app reads it. The
 * cases are branch data with nested dishes, labels, settings and offers; a week of work times; an
 * error with per-field messages; and a round trip through toJson. No Robolectric runner is used,
 * so these run as plain JUnit tests.
 */
package com.foodsoul.data.ws

import app.network.ApiFactory
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.delivery.WorkTimeDay
import com.foodsoul.data.dto.foods.DaysOfWeek
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferType
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.ErrorType
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.data.ws.response.SettingsResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class ServerAnswerTest {

    /**
     * One Gson instance serves every test. Its adapters decide how the period strings, dates, day
     * lists and field errors below are read.
     */
    private val gson = ApiFactory.buildGson()

    @Test
    fun branchDataIsParsedWithTheServerFormats() {
        val response = gson.fromJson(
            """{"timestamp":42,"data":{"categoryFoods":[{"id":1,"name":"Пицца"}],
               "items":[{"id":5,"categoryId":1,"image":"https://img/5.png","labelsId":[2],
                 "parameters":[{"parameterId":50,"cost":300.0}]}]},
               "labels":[{"id":2,"name":"Острое"}],
               "regionalSettings":{"info":{"socialNetwork":{"vk":"https://vk.com/pizza"},"notice":"Привет"}},
               "specialOffers":[{"id":"9","type":"FREE_DELIVERY","operatingMode":"AUTOMATIC",
                 "daysOfWeek":[1,3],"timePeriod":"10:00-22:30","dateExpiration":"2030-05-01 12:00:00"}]}""",
            BranchDataResponse::class.java
        )

        // The timestamp 42 is read as a Long. The two flags show that a response carrying data is
        // neither an error nor a cache copy.
        assertEquals(42L, response.getTimestampLong())
        assertFalse(response.isError || response.isCache)
        val food = response.getItems()!!.single()
        // The image string becomes an object with a url. chosenParameter picks the only parameter,
        // with cost 300.0.
        assertEquals("https://img/5.png", food.image?.url)
        assertEquals(300.0, food.chosenParameter.cost, 0.0)
        assertEquals("Пицца", response.categories!!.single().name)
        assertEquals("https://vk.com/pizza", response.regionalSettings!!.info!!.socialNetwork!!.socialNetworks!!["vk"])
        val offer = response.specialOffers!!.single()
        assertTrue(offer.isAutomatic)
        // Days written as the JSON numbers [1,3] come back as the strings "1" and "3".
        assertEquals(listOf("1", "3"), offer.daysOfWeek!!.days)
        // A period end is milliseconds from midnight: 22:30 gives (22*60+30)*60000 = 81,000,000.
        assertEquals((22 * 60 + 30) * 60_000L, offer.timePeriod!!.end)
        // Only the year is compared, and a date at noon on 1 May keeps that year in whatever zone
        // it was read.
        assertEquals(2030, Calendar.getInstance().apply { time = offer.dateExpiration!! }.get(Calendar.YEAR))
    }

    @Test
    fun workTimeWeekGivesDaysFromMondayWithTheirGluedPeriod() {
        val response = gson.fromJson(
            """{"data":{"countries":[{"zone":"krd","cityList":[{"id":3,"districts":[{"id":11,
               "workTime":{"monday":["10:00-14:00","15:00-23:00"],"sunday":["00:00-23:59"]}}]}]}]}}""",
            LocationsResponse::class.java
        )
        val workTime = response.data!!.countries!!.single().cityList!!.single().districts!!.single().workTime!!

        // Days missing from the JSON still fill the week, giving seven entries; index 0 is monday.
        assertEquals(7, workTime.days.size)
        assertEquals(2, workTime.days[0].periods.size)
        // Monday's 10:00-14:00 and 15:00-23:00 glue into one span from the first start to the last
        // end. Tuesday, which is absent, is a day off, and sunday's 00:00-23:59 counts as all day.
        assertEquals("10:00-23:00", workTime.daysGlued[0].glued)
        assertTrue(workTime.daysGlued[1].isDayOff)
        assertTrue(workTime.daysGlued[6].isAllDay)
    }

    @Test
    fun errorAndEmptySettingsAreRead() {
        val error = gson.fromJson(
            """{"error":{"type":"CLIENT_FIELDS","fieldError":{"name":["Заполните имя"],"gender":"Укажите пол"}}}""",
            SettingsResponse::class.java
        )
        assertTrue(error.isError)
        assertEquals(ErrorType.CLIENT_FIELDS, error.error!!.type)
        // A fieldError value may arrive as an array or as a plain string; both become one string
        // per field.
        assertEquals(mapOf("name" to "Заполните имя", "gender" to "Укажите пол"), error.error!!.fieldError!!.fields)

        val settings = gson.fromJson("""{"settings":{"analyticsSettings":{"facebook":[]}}}""", SettingsResponse::class.java)
        // An empty facebook array is read as null, not as an empty list.
        assertNull(settings.settings!!.analyticsSettings!!.facebook)
    }

    @Test
    fun whatTheServerWritesWithTheSameGsonReadsBackTheSame() {
        val offer = SpecialOffer(
            id = "1",
            type = SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER,
            daysOfWeek = DaysOfWeek(listOf("2", "5")),
            timePeriod = TimePeriod("09:00", "18:00"),
            dateAvailable = Calendar.getInstance().apply { set(2024, 0, 2, 3, 4, 5); set(Calendar.MILLISECOND, 0) }.time
        )
        val workTime = WorkTime(List(7) { WorkTimeDay(listOf(TimePeriod("08:00", "20:00"))) })

        // Writes each object and reads it back with the same Gson, so every adapter must read the
        // format it writes.
        val readOffer = gson.fromJson(gson.toJson(offer), SpecialOffer::class.java)
        val readWorkTime = gson.fromJson(gson.toJson(workTime), WorkTime::class.java)

        assertEquals(offer.daysOfWeek, readOffer.daysOfWeek)
        assertEquals(offer.timePeriod, readOffer.timePeriod)
        assertEquals(offer.dateAvailable, readOffer.dateAvailable)
        assertEquals(offer.type, readOffer.type)
        assertEquals(workTime.daysGlued, readWorkTime.daysGlued)
    }
}
