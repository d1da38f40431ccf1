package com.app.radio

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashLeadsToHomeWithItsSevenTabs() {
        val home = AppHost.launch()

        assertEquals(
            listOf("Armenia", "Categories", "Top", "Music", "Podcast", "Favorites", "Records"),
            AppHost.texts(home.findViewById(R.id.pagerHeader))
        )
    }
}
