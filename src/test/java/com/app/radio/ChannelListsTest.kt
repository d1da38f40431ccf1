/*
 * Checks the Country and Top tabs of HomeActivity: each lists channel names from the synced data,
 * and its search bar filters them. rows waits until the tab's view shows text and then returns all
 * of its texts, so every assertion reads a loaded list.
 */
package com.app.radio

import androidx.fragment.app.Fragment
import com.app.radio.activities.HomeActivity
import com.app.radio.fragments.CountryFragment
import com.app.radio.fragments.WorldFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Country and Top tabs: the channels of their first category from the synced lists, and their search. */
@RunWith(RobolectricTestRunner::class)
class ChannelListsTest {

    /**
     * The fragment's class name labels the wait, which tells which tab never filled.
     */
    private fun rows(tab: Fragment): List<String> {
        AppHost.waitFor("the ${tab.javaClass.simpleName} list") { AppHost.texts(tab.requireView()).isNotEmpty() }
        return AppHost.texts(tab.requireView())
    }

    private fun home(): HomeActivity = AppHost.launch()

    @Test
    fun countryTabListsTheCountrysChannels() {
        val home = home()

        // Each row yields two texts, the channel name followed by its description, so six strings
        // stand for three channels.
        assertEquals(
            listOf("Radio Van", "Pop and news", "Public Radio", "Talk", "Radio Jan", "Armenian songs"),
            rows(AppHost.fragment<CountryFragment>(home))
        )
    }

    @Test
    fun topTabListsTheWorldChannels() {
        val home = home()

        assertEquals(listOf("BBC World Service", "News", "Jazz Radio", "Jazz"), rows(AppHost.fragment<WorldFragment>(home)))
    }

    @Test
    fun typingInTheSearchBarsFiltersTheCountryAndTopLists() {
        val home = home()
        val country = AppHost.fragment<CountryFragment>(home)
        val world = AppHost.fragment<WorldFragment>(home)
        rows(country)
        rows(world)

        // Both tabs use the id countrySearchView, so each lookup is scoped to its own fragment's
        // view.
        AppHost.type(country.requireView().findViewById(R.id.countrySearchView), "RADIO J")
        AppHost.type(world.requireView().findViewById(R.id.countrySearchView), "bbc")

        // The search bar's own text is part of the view's texts, so it is removed before
        // comparing. "RADIO J" keeping "Radio Jan" shows that case is ignored.
        assertEquals(listOf("Radio Jan", "Armenian songs"), AppHost.texts(country.requireView()).filter { it != "RADIO J" })
        assertEquals(listOf("BBC World Service", "News"), AppHost.texts(world.requireView()).filter { it != "bbc" })
    }
}
