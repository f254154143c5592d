package com.foodsoul.presentation.feature.main.activity

import app.about.AboutFragment
import app.candidate.VacanciesFragments
import app.locations.LocationsFragment
import app.prefs.SettingsPrefs
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        assertEquals("D32F2F", SettingsPrefs.colorHex)
        assertEquals("212121", SettingsPrefs.sideMenuBackgroundColor)

        app.openSection(MenuTypeItem.ABOUT)
        assertTrue(app.activity.currentFragment() is AboutFragment)
        app.openSection(MenuTypeItem.VACANCIES)
        assertTrue(app.activity.currentFragment() is VacanciesFragments)
        assertTrue("Курьер" in app.texts())
    }
}
