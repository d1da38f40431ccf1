/*
 * Shows a list of radio channels in a RecyclerView and, unless ads are removed, mixes in ad rows
 * at positions that Utils picks. The owner sets the channels, favorites mode, favorites size and
 * player state through the setters. Only removeAds refreshes the list on its own, so after any
 * other setter the caller must notify. Each channel row reads the current PlayerManager state when
 * it is bound, so only the channel now playing shows the loader gif or the resize animation. A tap
 * hands the list and a position to PlayerManager, or asks the listener whether an ad comes first,
 * and then reports the click.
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
import com.app.radio.models.Channel
import com.app.radio.ui.GifImageView
import com.app.radio.ui.ResizeAnimationView
import com.app.radio.utils.Utils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * context may be null here, but it is dereferenced with !! when an ad row is created and when a
 * row is tapped.
 */
class ChannelsAdapter(val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setChannels stores the list it is given. startPlayer passes this same list to PlayerManager
     * as an ArrayList.
     */
    private var channels: List<Channel> = ArrayList()
    /**
     * Blocks further taps from starting playback. A tap sets it to true, and only setPlayerOpen
     * sets it back.
     */
    private var isPlayerOpen = false
    private var recycleViewClickListener: RecycleViewClickListener? = null
    private var isFavorite = false
    /**
     * Used only in favorites mode. A value below 3 turns ad rows off and makes the item count
     * exactly favoritesSize.
     */
    private var favoritesSize = 0
    /**
     * Read once, when the adapter is built, from the default shared preferences, with false when
     * the key is missing. After that, only removeAds changes it.
     */
    private var isRemoveAds: Boolean = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAdsRemoved", false)

    /**
     * Changes only this adapter's flag and does not write the preference. A full refresh is needed
     * because both the view types and the item count change.
     */
    fun removeAds() {
        isRemoveAds = true
        notifyDataSetChanged()
    }

    fun setFavoritesSize(favoritesSize: Int) {
        this.favoritesSize = favoritesSize
    }

    fun setFavorite(favorite: Boolean) {
        isFavorite = favorite
    }

    /**
     * Does not call notify. The caller must refresh the adapter after swapping the list.
     */
    fun setChannels(channels: List<Channel>) {
        this.channels = channels
    }

    fun setPlayerOpen(isPlayerOpen: Boolean) {
        this.isPlayerOpen = isPlayerOpen
    }

    fun setRecycleViewClickListener(recycleViewClickListener: RecycleViewClickListener?) {
        this.recycleViewClickListener = recycleViewClickListener
    }

    /**
     * View type 0 inflates a channel row. Any other type becomes an AdHolder, which needs a
     * non-null context.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val itemView = LayoutInflater
                    .from(viewGroup.context)
                    .inflate(R.layout.item_channel, viewGroup, false)
            ViewHolder(itemView)
        } else {
            val itemView = LayoutInflater
                    .from(viewGroup.context)
                    .inflate(R.layout.item_ad, viewGroup, false)
            AdHolder(itemView as ViewGroup, context!!)
        }
    }

    // 0 is a channel row, 1 is an ad row
    override fun getItemViewType(position: Int): Int {
        // Checks run in order: removed ads win, then a favorites list with fewer than 3 entries
        // gets no ads. Otherwise Utils.isAdPosition decides from the position and channels.size,
        // even in favorites mode.
        return if (isRemoveAds) {
            0
        } else if (isFavorite) {
            if (favoritesSize < 3) {
                0
            } else if (Utils.isAdPosition(position, channels.size)) {
                1
            } else {
                0
            }
        } else if (Utils.isAdPosition(position, channels.size)) {
            1
        } else {
            0
        }
    }

    /**
     * Without ads the count is just the number of entries. Otherwise
     * Utils.getAdditionalCount(channels.size) adds the ad rows. For example, favoritesSize 2 gives
     * 2 rows, and favoritesSize 5 gives 5 plus that extra count.
     */
    override fun getItemCount(): Int {
        return when {
            isRemoveAds -> {
                if (isFavorite) {
                    favoritesSize
                } else {
                    channels.size
                }
            }
            isFavorite -> {
                if (favoritesSize < 3) {
                    favoritesSize
                } else {
                    favoritesSize + Utils.getAdditionalCount(channels.size)
                }
            }
            else -> {
                channels.size + Utils.getAdditionalCount(channels.size)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (getItemViewType(i) == 0) {
            val holder = viewHolder as ViewHolder
            // The status is sampled once per bind, and the click listener captures it. A tap
            // therefore acts on the status from the row's last bind, not the current one.
            val status = PlayerManager.playerStatus()
            // When ads may appear, the adapter position also counts ad rows. Utils.getRealPosition
            // maps it back to an index in channels.
            val channel = if (isRemoveAds) channels[i] else channels[Utils.getRealPosition(i, channels.size)]
            // A null description is hidden with GONE so it takes no space in the row.
            if (channel.desc == null) {
                viewHolder.descriptionTextView.visibility = View.GONE
            } else {
                viewHolder.descriptionTextView.visibility = View.VISIBLE
            }
            holder.nameTextView.text = channel.name
            holder.descriptionTextView.text = channel.desc
            setChannelImage(channel, holder)
            configPlayerStatusAnimation(channel, holder, status)
            // The listener captures i and channel from this bind. A row moved without a rebind
            // would still report its old position.
            viewHolder.itemView.setOnClickListener {
                startPlayer(i, channel, viewHolder, status)
            }
        } else {
            (viewHolder as AdHolder).load()
        }
    }

    /**
     * Animates a row only when the player has started and its channel has the same id as this
     * row's channel. In a favorites list, only the three favorite channel types animate, and any
     * other type stops the animation. In the full list, WORLD, COUNTRY, CATEGORY and PODCAST
     * animate. A matching channel of any other type leaves the views untouched.
     */
    private fun configPlayerStatusAnimation(channel: Channel, holder: ViewHolder, status: PlayerStatus?) {
        // started is a nullable Boolean, and null counts as not started.
        if (PlayerManager.started != null && PlayerManager.started!!) {
            if (PlayerManager.channel != null && PlayerManager.channel?.id == channel.id) {
                if (isFavorite && (PlayerManager.channelType == ChannelType.FAVORITE_PODCAST || PlayerManager.channelType == ChannelType.FAVORITE_CHANNEL || PlayerManager.channelType == ChannelType.FAVORITE_MUSIC)) {
                    startPlayerStatusAnimation(status, holder)
                }
                if (isFavorite && (PlayerManager.channelType != ChannelType.FAVORITE_PODCAST && PlayerManager.channelType != ChannelType.FAVORITE_CHANNEL && PlayerManager.channelType != ChannelType.FAVORITE_MUSIC)) {
                    stopPlayerStatusAnimation(holder)
                    return
                }
                if (PlayerManager.channelType != null) {
                    when (PlayerManager.channelType) {
                        ChannelType.WORLD, ChannelType.COUNTRY, ChannelType.CATEGORY, ChannelType.PODCAST -> if (!isFavorite) {
                            startPlayerStatusAnimation(status, holder)
                        }
                        else -> {
                        }
                    }
                }
            } else {
                stopPlayerStatusAnimation(holder)
            }
        } else {
            stopPlayerStatusAnimation(holder)
        }
    }

    private fun setChannelImage(channel: Channel, holder: ViewHolder) {
        // When playerNumber is null or non-zero, imagename is appended to a fixed prefix. When
        // playerNumber is 0, imagename is used as is.
        val imageUrl = if (channel.playerNumber == null || channel.playerNumber != 0) "https://cdn.stream.example/images/" + channel.imagename else channel.imagename
        // The melody placeholder stays visible until Picasso reports success.
        holder.melodyImageView.visibility = View.VISIBLE
        // Only a value containing "http" is loaded. A null or other value shows just the
        // placeholder.
        if (imageUrl != null && imageUrl.contains("http")) {
            holder.imageView.visibility = View.VISIBLE
            Picasso.get().load(imageUrl).into(holder.imageView, object : Callback {
                override fun onSuccess() {
                    holder.melodyImageView.visibility = View.INVISIBLE
                }

                // On a failed load, the image view is hidden and the placeholder stays visible.
                override fun onError(e: Exception) {
                    holder.imageView.visibility = View.INVISIBLE
                    holder.melodyImageView.visibility = View.VISIBLE
                }
            })
        } else {
            holder.imageView.visibility = View.INVISIBLE
            holder.melodyImageView.visibility = View.VISIBLE
        }
    }

    /**
     * Runs only when the network is available and no player is open. isPlayerOpen is set before
     * branching so that repeated taps are ignored.
     */
    private fun startPlayer(i: Int, channel: Channel, viewHolder: ViewHolder, status: PlayerStatus?) {
        if (Utils.isNetworkAvailable(context!!) && !isPlayerOpen) {
            isPlayerOpen = true
            when {
                isRemoveAds -> {
                    // With ads removed there are no ad rows, so the adapter position i is already
                    // the channel index.
                    PlayerManager.setPosition(i)
                    PlayerManager.setChannels(channels as ArrayList<Channel>)
                    // start is called only when prepare returns false.
                    if (!PlayerManager.prepare(channel, context)) {
                        PlayerManager.start()
                    }
                    recycleViewClickListener?.onChannelClick(channels.indexOf(channel), channel)
                    notifyDataSetChanged()
                }
                // When the listener says an ad should be shown for this channel, the player is
                // only prepared here. onChannelClick is not called.
                recycleViewClickListener?.isShowChannelAd(channel, i)!! -> {
                    PlayerManager.setPosition(channels.indexOf(channel))
                    PlayerManager.setChannels(channels as ArrayList<Channel>)
                    PlayerManager.prepare(channel, context)
                    if (PlayerManager.started!!) {
                        // If the player is running and this row's bound status was IN_STOP, only
                        // the tapped row starts animating. Otherwise the whole list rebinds so
                        // that each row reflects the new state.
                        if (status == PlayerStatus.IN_STOP) {
                            with(viewHolder.animatedView) {
                                visibility = View.VISIBLE
                                setHasTransientState(true)
                                startAnimation()
                            }
                        } else {
                            notifyDataSetChanged()
                        }
                    } else {
                        with(viewHolder.animatedView) {
                            visibility = View.VISIBLE
                            setHasTransientState(true)
                            startAnimation()
                        }
                    }
                }
                else -> {
                    // indexOf returns the first entry equal to channel, so equal duplicates all
                    // map to the first one.
                    PlayerManager.setPosition(channels.indexOf(channel))
                    PlayerManager.setChannels(channels as ArrayList<Channel>)
                    if (!PlayerManager.prepare(channel, context)) {
                        PlayerManager.start()
                    }
                    recycleViewClickListener?.onChannelClick(channels.indexOf(channel), channel)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Hides the loader gif and stops and hides the resize animation, so the row shows no player
     * state.
     */
    private fun stopPlayerStatusAnimation(holder: ViewHolder) {
        holder.gifImageView.visibility = View.INVISIBLE
        holder.animatedView.stopAnimation()
        holder.animatedView.visibility = View.INVISIBLE
    }

    /**
     * Error and progress states show the loader gif, play shows the resize animation, and stop
     * hides both. A null status leaves the views as they were.
     */
    private fun startPlayerStatusAnimation(status: PlayerStatus?, holder: ViewHolder) {
        if (status != null) {
            when (status) {
                PlayerStatus.IN_ERROR, PlayerStatus.IN_PROGRESS -> {
                    holder.gifImageView.visibility = View.VISIBLE
                    holder.gifImageView.setGifImageResource(R.drawable.loader)
                    holder.animatedView.stopAnimation()
                    holder.animatedView.visibility = View.INVISIBLE
                }
                PlayerStatus.IN_PLAY -> {
                    holder.gifImageView.visibility = View.INVISIBLE
                    with(holder.animatedView) {
                        visibility = View.VISIBLE
                        // Marking transient state tells RecyclerView not to recycle this view
                        // while the animation runs.
                        setHasTransientState(true)
                        startAnimation()
                    }
                }
                PlayerStatus.IN_STOP -> {
                    holder.gifImageView.visibility = View.INVISIBLE
                    holder.animatedView.stopAnimation()
                    holder.animatedView.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * The adapter calls onChannelClick after starting playback, and isShowChannelAd to decide
     * whether an ad comes before playback.
     */
    interface RecycleViewClickListener {
        fun onChannelClick(position: Int?, item: Any?)
        fun isShowChannelAd(channel: Channel?, position: Int): Boolean
    }

    /**
     * Finds each view of the item_channel layout once, so binding does not repeat the lookups.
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
