/*
 * Drives the browse screens of HomeActivity under Robolectric. It covers the Categories tab's
 * genre tree, which opens a ChannelsFragment for a sub-genre, and the Podcast tab's genres, which
 * open a SubcategoriesFragment and then the episodes of a podcast. It also covers the search bars
 * of those overlays. The helpers rows, openSubGenre and openPodcastGenre chain together, and each
 * waits for a list to show text before tapping one of its rows. Two tests skip the screens: one
 * calls Synchronisation directly to check how channels are stored per category id, and one binds a
 * PodcastAdapter to check which icon a genre gets.
 */
package com.app.radio

import android.view.View
import android.widget.FrameLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.PodcastAdapter
import com.app.radio.fragments.CategoriesFragment
import com.app.radio.fragments.ChannelsFragment
import com.app.radio.fragments.PodcastFragment
import com.app.radio.fragments.SubcategoriesFragment
import com.app.radio.models.ChannelDao
import com.app.radio.models.PodcastCategory
import com.app.radio.sharing.Constant
import com.app.radio.sync.DB
import com.app.radio.sync.Synchronisation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Categories and Podcast tabs, and the overlays they open, filled from the API and iTunes. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    /**
     * Waits until the view shows at least one text, then returns all of its texts, so callers
     * assert on a loaded list rather than on the shimmer or an empty adapter. A list that stays
     * empty never satisfies the wait, and the label names what was awaited.
     */
    private fun rows(list: View, what: String): List<String> {
        AppHost.waitFor(what) { AppHost.texts(list).isNotEmpty() }
        return AppHost.texts(list)
    }

    /** Expands the genre in the Categories tab and taps its sub-genre; answers the ChannelsFragment it opens. */
    private fun openSubGenre(home: HomeActivity, genre: String, subGenre: String): View {
        // The tree must be loaded before the taps because the genre row has to exist. The first
        // tap expands the genre so that the second tap can find the sub-genre row.
        val categories = AppHost.fragment<CategoriesFragment>(home).requireView()
        rows(categories, "the genre tree")
        AppHost.tap(categories, genre)
        AppHost.tap(categories, subGenre)
        // The ChannelsFragment is looked up only after the taps, since it is the overlay they
        // open.
        return AppHost.fragment<ChannelsFragment>(home).requireView()
    }

    /** Taps the genre in the Podcast tab; answers the SubcategoriesFragment it opens. */
    private fun openPodcastGenre(home: HomeActivity, genre: String): View {
        val podcasts = AppHost.fragment<PodcastFragment>(home).requireView()
        rows(podcasts, "the podcast genres")
        AppHost.tap(podcasts, genre)
        return AppHost.fragment<SubcategoriesFragment>(home).requireView()
    }

    @Test
    fun aSubGenreOfTheCategoryTreeOpensItsChannels() {
        val home = AppHost.launch()
        val categories = AppHost.fragment<CategoriesFragment>(home).requireView()
        rows(categories, "the genre tree")
        AppHost.tap(categories, "Rock")
        // Tapping "Rock" expands it: its two sub-genres appear right under it and before the next
        // genre, "Jazz", whose own sub-genres stay hidden.
        assertEquals(listOf("Rock", "Classic Rock", "Hard Rock", "Jazz"), AppHost.texts(categories))

        // The tree is already filled, so the wait in openSubGenre passes at once and the taps
        // expand Jazz and open its sub-genre.
        val channels = openSubGenre(home, "Jazz", "Smooth Jazz")

        assertEquals(listOf("Smooth Jazz 24"), rows(channels.findViewById<RecyclerView>(R.id.channelsRecyclerView), "the channels"))
        // With rows shown, the shimmer container must be GONE, so loading and content never show
        // together.
        assertEquals(View.GONE, channels.findViewById<View>(R.id.channelsShimmerViewContainer).visibility)
    }

    @Test
    fun aSubGenreWhoseChannelsFailToLoadStopsItsShimmer() {
        val home = AppHost.launch()
        rows(AppHost.fragment<CategoriesFragment>(home).requireView(), "the genre tree")
        // API_URL is redirected only after the tree has loaded, so only the later channel request
        // fails. Setting it before launch would break the tree as well, and openSubGenre would
        // never find its rows.
        Constant.API_URL = AppHost.server.url() + "/moved"

        val channels = openSubGenre(home, "Jazz", "Smooth Jazz")

        // The failure arrives asynchronously, hence the wait. Even on failure the shimmer must
        // stop, and the list stays empty.
        AppHost.waitFor("the shimmer to stop") { channels.findViewById<View>(R.id.channelsShimmerViewContainer).visibility == View.GONE }
        assertEquals(emptyList<String>(), AppHost.texts(channels.findViewById(R.id.channelsRecyclerView)))
    }

    @Test
    fun twoChannelDownloadsAtOnceStoreEachUnderItsSubGenre() {
        val home = AppHost.launch()
        // the tab's own download of the tree has answered its callback
        rows(AppHost.fragment<CategoriesFragment>(home).requireView(), "the genre tree")
        // completed counts the callbacks of both downloads. The test waits for the total of 2
        // rather than for each download in turn, so the two requests run at the same time.
        var completed = 0
        val callback = object : Synchronisation.SynchronizationChannelInterface {
            override fun complete(data: Any?) { completed++ }
        }

        // Categories 11 and 12 are requested back to back before either answers. Each answer must
        // be stored under the id of its own request, not under the id of whichever request
        // finished last.
        Synchronisation.sharedInsance().channelSynchronization(11, callback, home)
        Synchronisation.sharedInsance().channelSynchronization(12, callback, home)
        AppHost.waitFor("both downloads") { completed == 2 }

        val channelDao = DB.sharedInsance().daoSession.channelDao
        // Filtering on Cat_id shows that category 11 got exactly its two channels, in this order,
        // and that none of category 12's channels leaked into it.
        assertEquals(listOf("Rock FM", "Classic Rock Radio"), channelDao.queryBuilder().where(ChannelDao.Properties.Cat_id.eq(11)).list().map { it.name })
        assertEquals(listOf("Hard Rock Hits"), channelDao.queryBuilder().where(ChannelDao.Properties.Cat_id.eq(12)).list().map { it.name })
    }

    @Test
    @Config(qualifiers = "ar")
    fun aPodcastGenreOpensItsPodcastsWhereDigitsAreNotLatin() {
        // The Arabic qualifier runs this test under a locale whose digits are not Latin. The genre
        // must still open and list the same first podcast as in the next test, which runs under
        // the default locale.
        val home = AppHost.launch()

        val podcastList = openPodcastGenre(home, "Arts").findViewById<RecyclerView>(R.id.subcategoryRecycleView)

        assertEquals("Armenian Stories", rows(podcastList, "the podcasts").first())
    }

    @Test
    fun aPodcastGenreOpensItsPodcastsAndAPodcastItsEpisodes() {
        val home = AppHost.launch()
        // The Podcast tab lists exactly these two genres, in this order.
        assertEquals(listOf("Arts", "Comedy"), rows(AppHost.fragment<PodcastFragment>(home).requireView(), "the podcast genres"))

        val podcastList = openPodcastGenre(home, "Arts").findViewById<RecyclerView>(R.id.subcategoryRecycleView)
        assertEquals(listOf("Armenian Stories", "Tales from Yerevan", "Art Talk", "Painters and their work"), rows(podcastList, "the podcasts"))
        // A podcast's episodes open in a ChannelsFragment, the same overlay that a sub-genre uses
        // for its channels.
        AppHost.tap(podcastList, "Armenian Stories")

        val episodes = AppHost.fragment<ChannelsFragment>(home).requireView().findViewById<RecyclerView>(R.id.channelsRecyclerView)
        assertEquals(listOf("Ararat", "Sevan"), rows(episodes, "the episodes"))
    }

    @Test
    fun typingInTheOverlaysSearchBarsFiltersTheirLists() {
        val home = AppHost.launch()
        // Both overlays are opened and filled before any typing, so each search bar filters a
        // loaded list.
        val channels = openSubGenre(home, "Rock", "Classic Rock")
        val channelList = channels.findViewById<RecyclerView>(R.id.channelsRecyclerView)
        rows(channelList, "the channels")
        val subcategories = openPodcastGenre(home, "Arts")
        val podcastList = subcategories.findViewById<RecyclerView>(R.id.subcategoryRecycleView)
        rows(podcastList, "the podcasts")

        // The lowercase query "radio" must keep "Classic Rock Radio", so matching ignores case.
        AppHost.type(channels.findViewById(R.id.channelsSearchView), "radio")
        AppHost.type(subcategories.findViewById(R.id.subcategoriesSearchView), "talk")

        assertEquals(listOf("Classic Rock Radio"), AppHost.texts(channelList))
        // "Painters and their work" stays although its title lacks "talk", so the podcast filter
        // matches more than the title shown in the row.
        assertEquals(listOf("Art Talk", "Painters and their work"), AppHost.texts(podcastList))
    }

    @Test
    fun withAdsRemovedEachPodcastGenreKeepsItsIcon() {
        val home = AppHost.launch()
        // The flag is set before the adapter is built, so the adapter sees no ad rows among the
        // genres.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("isAdsRemoved", true).apply()
        val adapter = PodcastAdapter(home)
        // There are twelve genres with ids 0 to 11. Their other fields are null or zero, since
        // only the position should decide the icon.
        adapter.setCategories(ArrayList((0L until 12L).map { PodcastCategory(it, "genre $it", null, null, 0, 0L, 0) }))

        val holder = adapter.createViewHolder(FrameLayout(home), 0) as PodcastAdapter.PodcastHolder
        // Binding the last position, 11, checks that the icon follows the genre's position
        // directly; ad rows counted in would shift it.
        adapter.bindViewHolder(holder, 11)

        // the twelfth genre's icon, with no ad rows to skip
        assertEquals(R.drawable.podcast_icon_history, shadowOf(holder.podcastIcon.drawable).createdFromResId)
    }
}
