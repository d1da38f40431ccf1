/*
 * Fills a RecyclerView with podcast categories, optionally mixing ad rows in among them, and marks
 * the row whose category id equals podcastId with a playback indicator driven by PlayerManager
 * state. Ad mode is read from the "isAdsRemoved" preference at construction and can later be
 * turned off through removeAds. While ads are shown, adapter positions are translated to list
 * indices with Utils helpers, and the item count grows by Utils.getAdditionalCount. setCategories
 * must run before the first layout, because counting, typing and binding all dereference the list
 * with !!. A click records the tapped category's id and passes the category and the ad flag to the
 * registered listener.
 */
package com.app.radio.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.app.radio.R
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.models.PodcastCategory
import com.app.radio.ui.GifImageView
import com.app.radio.ui.ResizeAnimationView
import com.app.radio.utils.Utils

class PodcastAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setCategories is called; every use asserts it is non-null.
     */
    private var podcastCategories: ArrayList<PodcastCategory>? = null
    /**
     * Id of the category that gets the playback indicator; set by setPodcastId and overwritten on
     * every row click.
     */
    private var podcastId: Long = 0

    /**
     * When true, no ad rows exist and adapter positions equal list indices; after construction
     * only removeAds changes it.
     */
    private var isRemoveAds: Boolean = false

    init {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        isRemoveAds = sharedPreferences.getBoolean("isAdsRemoved", false)
    }

    /**
     * The flag changes both the item count and the view type of every position, so the whole data
     * set is refreshed.
     */
    fun removeAds() {
        isRemoveAds = true
        notifyDataSetChanged()
    }

    /**
     * No change notification is sent here, so rows already on screen keep their old data until the
     * adapter is refreshed.
     */
    fun setCategories(podcastCategories: ArrayList<PodcastCategory>?) {
        this.podcastCategories = podcastCategories
    }

    fun setPodcastId(podcastId: Long) {
        this.podcastId = podcastId
    }

    interface PodcastAdapterInterface {
        fun onClick(podcastCategory: PodcastCategory, isRemoveAds: Boolean)
    }

    private var podcastAdapterInterface: PodcastAdapterInterface? = null
    fun setRecycleViewClickListener(podcastAdapterInterface: PodcastAdapterInterface?) {
        this.podcastAdapterInterface = podcastAdapterInterface
    }

    /**
     * Type 0 inflates a category row; any other type inflates item_ad as a ViewGroup and wraps it
     * in an AdHolder that receives the adapter's context.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_podcast, viewGroup, false)

                PodcastHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_ad, viewGroup, false) as ViewGroup

                AdHolder(view, context)
            }
        }
    }

    /**
     * With ads removed every position is a category (0); otherwise Utils.isAdPosition decides from
     * the position and the category count whether the slot is an ad (1).
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isRemoveAds -> 0
            Utils.isAdPosition(position, podcastCategories!!.size) -> 1
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == 0) {
            val podcastHolder = holder as PodcastHolder

            // Set category data
            val podcastCategory: PodcastCategory
            if (isRemoveAds) {
                podcastCategory = podcastCategories!![position]
            } else {
                // Ad slots take up adapter positions, so the position is translated into the
                // category list index before the lookup.
                val finalPosition = Utils.getRealPosition(position, podcastCategories!!.size)
                podcastCategory = podcastCategories!![finalPosition]
            }
            podcastHolder.configure(podcastCategory)
            podcastHolder.category = podcastCategory

            // Set category image
            val finalPosition = if (isRemoveAds) position else Utils.getRealPosition(position, podcastCategories!!.size)
            // The icon is picked by list index, not by category id, so icons follow the order of
            // the list.
            setPodcastImage(podcastHolder, finalPosition)

            // Set category animation
            if(PlayerManager.channelType == ChannelType.PODCAST && podcastId == podcastCategory.id) {

                // IN_PLAY shows the resizing animation, loading and error both show the loader
                // gif, and stop hides both; any other status leaves the views as the recycled
                // holder last had them.
                when (PlayerManager.playerStatus()) {

                    PlayerStatus.IN_PLAY -> {
                        podcastHolder.gifImageView.visibility = View.INVISIBLE
                        podcastHolder.resizeAnimationView.visibility = View.VISIBLE
                        // Marking the view as transient keeps RecyclerView from recycling it while
                        // the animation runs.
                        podcastHolder.resizeAnimationView.setHasTransientState(true)
                        podcastHolder.resizeAnimationView.startAnimation()
                    }

                    PlayerStatus.IN_PROGRESS, PlayerStatus.IN_ERROR -> {
                        podcastHolder.gifImageView.visibility = View.VISIBLE
                        podcastHolder.gifImageView.setGifImageResource(R.drawable.loader)
                        podcastHolder.resizeAnimationView.visibility = View.INVISIBLE
                        podcastHolder.resizeAnimationView.stopAnimation()
                    }

                    PlayerStatus.IN_STOP -> {
                        podcastHolder.gifImageView.visibility = View.INVISIBLE
                        podcastHolder.resizeAnimationView.visibility = View.INVISIBLE
                        podcastHolder.resizeAnimationView.stopAnimation()
                    }
                    else -> {}
                }
            } else {
                // A recycled holder may still carry another row's indicator, so rows that are not
                // current explicitly hide both views and stop the animation.
                podcastHolder.gifImageView.visibility = View.INVISIBLE
                podcastHolder.resizeAnimationView.visibility = View.INVISIBLE
                podcastHolder.resizeAnimationView.stopAnimation()
            }

            // Set category onClick
            podcastHolder.itemView.setOnClickListener {
                // No rebind is requested here, so the indicator moves to the tapped row only when
                // the rows are bound again.
                podcastId = podcastCategory.id
                podcastAdapterInterface?.onClick(podcastCategory, isRemoveAds)
            }
        } else {

            val adHolder = holder as AdHolder
            // Ad positions are filled entirely by the holder's own load call.
            adHolder.load()
        }
    }

    /**
     * Indices 0 to 18 each map to one fixed drawable; any other index sets nothing, so a recycled
     * holder keeps its previous icon.
     */
    private fun setPodcastImage(podcastHolder: PodcastHolder, finalPosition: Int) {
        when (finalPosition) {
            0 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_art)
            1 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_comedy)
            2 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_education)
            3 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_family)
            4 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_film_tv)
            5 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_music)
            6 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_religion)
            7 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_technology)
            8 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_business)
            9 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_society)
            10 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_fiction)
            11 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_history)
            12 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_true_crime)
            13 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_news)
            14 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_leisure)
            15 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_government)
            16 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_health)
            17 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_science)
            18 -> podcastHolder.podcastIcon.setImageResource(R.drawable.podcast_icon_sport)
        }
    }

    /**
     * Without ads the count is the list size; with ads it is the list size plus
     * Utils.getAdditionalCount of that size, for example 10 categories plus 2 extra slots gives 12
     * rows.
     */
    override fun getItemCount(): Int {
        return when {
            isRemoveAds -> podcastCategories!!.size
            else -> {
                podcastCategories!!.size + Utils.getAdditionalCount(podcastCategories!!.size)
            }
        }
    }

    /**
     * Holds the views of one category row; the icon, animation and gif views are public so the
     * adapter can set them during binding.
     */
    class PodcastHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        // UI
        private val podcastTitle: TextView = itemView.findViewById(R.id.podcastTitle)
        var podcastIcon: ImageView = itemView.findViewById(R.id.podcastIcon)
        var resizeAnimationView: ResizeAnimationView = itemView.findViewById(R.id.podcastAnimatedView)
        var gifImageView: GifImageView = itemView.findViewById(R.id.podcastErrorGif)

        // Data
        var category: PodcastCategory? = null

        /**
         * Only the title is set here; the icon and the playback indicators are set by the adapter.
         */
        fun configure(podcastCategory: PodcastCategory) {
            podcastTitle.text = podcastCategory.name
        }
    }
}
