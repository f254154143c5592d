/*
 * Drives the app through AppRun, which is stopped after each test. The first test checks that the
 * first screen asks for a city and that the shop colours land in SettingsPrefs. It then checks
 * that side menu entries open their sections. The second test checks the position the side menu
 * adapter reports when a row is inserted.
 */
package com.foodsoul.presentation.feature.main.activity

import app.about.AboutFragment
import app.candidate.VacanciesFragments
import app.locations.LocationsFragment
import androidx.recyclerview.widget.RecyclerView
import app.prefs.SettingsPrefs
import com.foodsoul.data.dto.leftmenu.MenuItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import leftmenu.LeftMenuAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.FoodSoul.KrasnodarNet.R
import start.AppRun

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = AppRun()

    @After
    fun stop() = app.stop()

    @Test
    fun firstStartLoadsTheShopSettingsAsksForTheCityAndTheSideMenuOpensItsSections() {
        assertTrue(app.activity.currentFragment() is LocationsFragment)
        assertTrue(app.texts().containsAll(listOf("Краснодар", "Сочи")))
        // Colours are kept as six hex digits, without a leading '#'.
        assertEquals("D32F2F", SettingsPrefs.colorHex)
        assertEquals("212121", SettingsPrefs.sideMenuBackgroundColor)

        app.openSection(MenuTypeItem.ABOUT)
        assertTrue(app.activity.currentFragment() is AboutFragment)
        app.openSection(MenuTypeItem.VACANCIES)
        assertTrue(app.activity.currentFragment() is VacanciesFragments)
        // The vacancy text appears on the vacancies screen, so that section loaded its list from
        // the server.
        assertTrue("Курьер" in app.texts())
    }

    @Test
    fun aRowAddedToTheSideMenuIsReportedWhereItStands() {
        val adapter = app.activity.findViewById<RecyclerView>(R.id.left_menu_list).adapter as LeftMenuAdapter
        var inserted = -1
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted = positionStart }
        })
        adapter.addItem(MenuItem(MenuTypeItem.ABOUT, "О нас", 0))

        // A row added by addItem must be reported at the last index, itemCount - 1, after the list
        // has grown by one.
        assertEquals(adapter.itemCount - 1, inserted)
    }
}
