/*
 * Shows podcast categories in a RecyclerView and, unless ads are removed, mixes ad rows in among
 * them. Whether ads show is read from shared preferences when the adapter is built and can later
 * be switched on by removeAds. getItemCount, getItemViewType and onBindViewHolder all use the same
 * Utils helpers to place ad rows and to map an adapter position back to a category index. Each
 * category row also reads the global PlayerManager state to show a loader or an animation on the
 * category that is playing.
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
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class SubcategoriesAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty and is replaced whole by setPodcastCategories, which keeps the caller's list
     * reference.
     */
    private var categories: List<PodcastCategory>
    private var subcategoriesAdapterClickListener: SubcategoriesAdapterClickListener? = null

    /**
     * When true there are no ad rows, so adapter positions equal category indexes.
     */
    private var isRemoveAds = false

    init {
        isRemoveAds = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAdsRemoved", false)
        categories = ArrayList()
    }

    /**
     * A full refresh is needed because the item count and every row's view type change at once. No
     * method in this class sets the flag back to false.
     */
    fun removeAds() {
        this.isRemoveAds = true
        notifyDataSetChanged()
    }

    /**
     * No notify call is made here, so the caller must refresh the adapter before the new list is
     * shown.
     */
    fun setPodcastCategories(podcastCategories: List<PodcastCategory>) {
        categories = podcastCategories
    }

    fun setRecycleViewClickListener(subcategoriesAdapterClickListener: SubcategoriesAdapterClickListener?) {
        this.subcategoriesAdapterClickListener = subcategoriesAdapterClickListener
    }


    /**
     * Type 0 inflates a category row. Any other type inflates an ad row, and AdHolder gets the
     * adapter's own context rather than the parent's.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_channel, viewGroup, false)
            ViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_ad, viewGroup, false) as ViewGroup
            AdHolder(itemView, context)
        }
    }

    /**
     * Returns 0 for a category row and 1 for an ad slot chosen by Utils.isAdPosition.
     */
    override fun getItemViewType(position: Int): Int {
        if (isRemoveAds) {
            return 0
        }
        return if (Utils.isAdPosition(position, categories.size)) 1 else 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            val holder = viewHolder as ViewHolder
            val playerStatus = PlayerManager.playerStatus()
            val category: PodcastCategory
            if (isRemoveAds) {
                category = categories[position]
            } else {
                // The adapter position counts ad rows, so it has to be mapped back to an index in
                // categories.
                category = categories[Utils.getRealPosition(position, categories.size)]
            }

            // Recycled rows may keep an old visibility, so it is set on every bind.
            if (category.description == null) {
                holder.descriptionTextView.visibility = View.GONE
            } else {
                holder.descriptionTextView.visibility = View.VISIBLE
            }
            holder.nameTextView.text = category.name
            holder.descriptionTextView.text = category.description

            val imageUrl = category.imageUrl
            // The melody placeholder is shown first and is hidden only when Picasso loads the
            // image. If loading fails it stays visible.
            holder.melodyImageView.visibility = View.VISIBLE
            // Any URL that contains the substring "http" is loaded. Null or other values fall
            // through to the else branch.
            if (imageUrl != null && imageUrl.contains("http")) {
                holder.imageView.visibility = View.VISIBLE
                Picasso.get().load(imageUrl).into(holder.imageView, object : Callback {
                    override fun onSuccess() {
                        holder.melodyImageView.visibility = View.INVISIBLE
                    }

                    override fun onError(e: Exception) {

                    }
                })
            } else {
                holder.imageView.visibility = View.INVISIBLE
            }

            // The status indicator appears only when the player has started, the current channel's
            // cat_id equals this category's id, and the channel type is PODCAST.
            if (PlayerManager.started == true) {
                val playerManagerChannel = PlayerManager.getChannel()
                if (playerManagerChannel?.cat_id == category.id && PlayerManager.getChannelType() == ChannelType.PODCAST) {
                    // IN_PROGRESS and IN_ERROR both show the loader gif. Any other status leaves
                    // the views as they are.
                    when (playerStatus) {
                        PlayerStatus.IN_PROGRESS, PlayerStatus.IN_ERROR -> {
                            holder.gifImageView.visibility = View.VISIBLE
                            holder.gifImageView.setGifImageResource(R.drawable.loader)
                            holder.animatedView.stopAnimation()
                            holder.animatedView.visibility = View.INVISIBLE
                        }
                        PlayerStatus.IN_PLAY -> {
                            holder.gifImageView.visibility = View.INVISIBLE
                            holder.animatedView.visibility = View.VISIBLE
                            // Marks the view as transient so RecyclerView does not recycle it
                            // while it is animating.
                            holder.animatedView.setHasTransientState(true)
                            holder.animatedView.startAnimation()
                        }
                        PlayerStatus.IN_STOP -> {
                            holder.gifImageView.visibility = View.INVISIBLE
                            holder.animatedView.stopAnimation()
                            holder.animatedView.visibility = View.INVISIBLE
                        }
                        else -> {

                        }
                    }
                } else {
                    // Every non-matching row is cleared so that a recycled holder does not carry
                    // over another row's indicator.
                    holder.gifImageView.visibility = View.INVISIBLE
                    holder.animatedView.stopAnimation()
                    holder.animatedView.visibility = View.INVISIBLE
                }
            } else {
                holder.gifImageView.visibility = View.INVISIBLE
                holder.animatedView.stopAnimation()
                holder.animatedView.visibility = View.INVISIBLE
            }
            // The listener is rebound on each bind so it captures this row's category and the
            // current ad flag. A listener must be set before the first click, or the !! throws.
            holder.itemView.setOnClickListener {
                subcategoriesAdapterClickListener!!.onClick(category, isRemoveAds)
            }
        } else {
            val holder = viewHolder as AdHolder
            holder.load()
        }
    }

    /**
     * With ads on, the count is the number of categories plus the extra ad rows from
     * Utils.getAdditionalCount.
     */
    override fun getItemCount(): Int {
        return if (isRemoveAds) {
            categories.size
        } else {
            categories.size + Utils.getAdditionalCount(categories.size)
        }
    }


    /**
     * Being a fun interface, it can be passed as a lambda.
     */
    fun interface SubcategoriesAdapterClickListener {
        fun onClick(podcastCategory: PodcastCategory, isRemoveAds: Boolean)
    }

    /**
     * Looks up the child views once for each inflated row so that binding does not search for them
     * again.
     */
    class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var nameTextView: TextView = convertView.findViewById(R.id.name)
        var descriptionTextView: TextView = convertView.findViewById(R.id.description)
        var imageView: ImageView = convertView.findViewById(R.id.imageView)
        var melodyImageView: ImageView = convertView.findViewById(R.id.melody)
        var animatedView: ResizeAnimationView = convertView.findViewById(R.id.animatedView)
        var gifImageView: GifImageView = convertView.findViewById(R.id.channelErrorAnimation)

    }
}
