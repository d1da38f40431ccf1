/*
 * Lists songs in a RecyclerView, mixes in ad rows unless ads are turned off, and marks the row of
 * the song that the shared PlayerManager is playing. getItemCount and getItemViewType decide how
 * many rows there are and which of them are ads. onBindViewHolder maps each song row back to its
 * index in songs, fills the row, and attaches a click handler. A click goes through startPlayer,
 * which hands the list to PlayerManager, asks the listener whether a music ad comes first, and
 * then prepares or starts playback; isPlayerOpen ignores further clicks until setPlayerOpen clears
 * it.
 */
package com.app.radio.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.R
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.models.Song
import com.app.radio.ui.GifImageView
import com.app.radio.ui.ResizeAnimationView
import com.app.radio.utils.Utils

class MusicAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setSongs swaps this reference without calling any notify method, so the caller has to
     * refresh the rows itself.
     */
    private var songs: ArrayList<Song> = arrayListOf()
    private var isPlayerOpen = false
    /**
     * Read once, when the adapter is built; after that only removeAds changes it.
     */
    private var isRemoveAds: Boolean =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("isAdsRemoved", false)
    /**
     * When set, the row count comes from favoritesSize instead of songs.size, while the ad spacing
     * passed to Utils still uses songs.size.
     */
    var isFavorite: Boolean = false
    var favoritesSize = 0
    /**
     * Optional on most paths, but when ads are on startPlayer needs it and throws
     * NullPointerException if it is null.
     */
    private var recycleViewClickListener: RecycleViewClickListener? = null

    fun setRecyclerViewClickListener(
        recycleViewClickListener: RecycleViewClickListener?,
    ) {
        this.recycleViewClickListener = recycleViewClickListener
    }

    /**
     * Returns the adapter's own list object, so changes made to it change what the rows show.
     */
    fun getSongs(): ArrayList<Song> {
        return songs
    }

    fun setSongs(
        songs: ArrayList<Song>,
    ) {
        this.songs = songs
    }

    /**
     * Redraws every row so that item counts and view types are recomputed without ad rows.
     */
    fun removeAds() {
        isRemoveAds = true
        notifyDataSetChanged()
    }

    /**
     * The only way to clear the flag that startPlayer sets; while it is true, taps on song rows do
     * nothing.
     */
    fun setPlayerOpen(
        isPlayerOpen: Boolean,
    ) {
        this.isPlayerOpen = isPlayerOpen
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Type 0 from getItemViewType gives a song row; any other value gives an ad row.
        if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_music, parent, false)
            holder = MusicViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ad, parent, false) as ViewGroup
            holder = AdHolder(itemView, context)
        }
        return holder
    }

    // 0 is a song row, 1 is an ad row; favorites lists shorter than three items show no ads
    override fun getItemViewType(
        position: Int,
    ): Int {
        if (isRemoveAds) return 0
        if (isFavorite) {
            if (favoritesSize < 3) return 0
            return if (Utils.isAdPosition(position, songs.size)) 1 else 0
        }
        return if (Utils.isAdPosition(position, songs.size)) 1 else 0
    }

    override fun getItemCount(): Int {
        // Example: with ads removed, isFavorite true and favoritesSize 5, the count is 5 whatever
        // songs.size is; with ads on and favoritesSize 2 it is 2, which matches getItemViewType
        // reporting no ad rows.
        if (isRemoveAds) {
            return if (isFavorite) favoritesSize else songs.size
        } else {
            if (isFavorite) {
                if (favoritesSize < 3) return favoritesSize
                return favoritesSize + Utils.getAdditionalCount(songs.size)
            }
            return songs.size + Utils.getAdditionalCount(songs.size)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        if (holder is MusicViewHolder) {
            // With ads on, the row position also counts ad rows, so Utils.getRealPosition turns it
            // into an index into songs; with ads removed the position is used as the index
            // directly.
            val song =
                (if (isRemoveAds) songs[position] else songs[Utils.getRealPosition(
                    position,
                    songs.size
                )])
            val playerStatus: PlayerStatus = PlayerManager.playerStatus()
            holder.artist.text = song.artist
            holder.songTitle.text = song.title
            // started is nullable, so it is compared with true; only the row whose song id matches
            // the current PlayerManager song can be animated.
            if (PlayerManager.started == true && (PlayerManager.song?.id == song.id)) {
                // In a favorites list the row is animated only while the player channel is
                // FAVORITE_MUSIC, and is stopped for any other channel.
                if (isFavorite && PlayerManager.channelType == ChannelType.FAVORITE_MUSIC) {
                    startPlayerStatusAnimation(playerStatus, holder)
                }
                if (isFavorite && PlayerManager.channelType != ChannelType.FAVORITE_MUSIC) {
                    stopPlayerStatusAnimation(holder)
                } else {
                    // Example: in a non-favorite list with channel PODCAST and a matching id, the
                    // animation starts; for channel types not listed, the row's indicators are not
                    // touched.
                    when (PlayerManager.channelType) {
                        ChannelType.WORLD,
                        ChannelType.COUNTRY,
                        ChannelType.CATEGORY,
                        ChannelType.MUSIC,
                        ChannelType.PODCAST,
                        -> if (!isFavorite) {
                            startPlayerStatusAnimation(playerStatus, holder)
                        }

                        else -> {}
                    }
                }
            } else {
                stopPlayerStatusAnimation(holder)
            }
            // Both position and playerStatus are captured at bind time and passed to startPlayer
            // unchanged.
            holder.itemView.setOnClickListener {
                startPlayer(position, song, playerStatus, holder)
            }
        } else {
            // Any holder that is not a song row was created as an AdHolder, and load fills it.
            val adHolder = holder as AdHolder
            adHolder.load()
        }
    }

    private fun startPlayer(
        position: Int,
        song: Song,
        playerStatus: PlayerStatus,
        musicHolder: MusicViewHolder,
    ) {
        // The flag is set before any player call, so a second tap while this one is handled is
        // ignored.
        if (Utils.isNetworkAvailable(context) && !isPlayerOpen) {
            isPlayerOpen = true
            // The full list goes to PlayerManager, then the listener refreshes channels, and only
            // then is the channel type set to MUSIC.
            PlayerManager.setSongs(songs)
            if (recycleViewClickListener != null) {
                recycleViewClickListener!!.updateChannels()
            }
            PlayerManager.setChannelType(ChannelType.MUSIC)
            if (!isRemoveAds) {
                var isShow: Boolean
                if (recycleViewClickListener != null) {
                    isShow =
                        recycleViewClickListener!!.isShowMusicAd(song, position)
                } else {
                    throw NullPointerException()
                }
                // indexOf is used because the row position includes ad rows; if prepare returns
                // false, playback is started here, and then the listener and all rows are updated.
                if (!isShow) {
                    PlayerManager.setPosition(songs.indexOf(song))
                    val prepared = PlayerManager.prepare(song, context)
                    if (!prepared) {
                        PlayerManager.start()
                    }
                    if (recycleViewClickListener != null) {
                        recycleViewClickListener!!.onSongClick(song)
                    }
                    notifyDataSetChanged()
                } else {
                    // When an ad is shown, the song is only prepared: start and onSongClick are
                    // not called, and the clicked row's bar animation is started directly if the
                    // player had not started or was stopped when the row was bound.
                    PlayerManager.setPosition(songs.indexOf(song))
                    PlayerManager.prepare(song, context)
                    val started = PlayerManager.started!!
                    if (started) {
                        if (playerStatus.equals(PlayerStatus.IN_STOP)) {
                            musicHolder.animatedView.visibility = View.VISIBLE
                            musicHolder.animatedView.setHasTransientState(true)
                            musicHolder.animatedView.startAnimation()
                        } else {
                            notifyDataSetChanged()
                        }
                    } else {
                        musicHolder.animatedView.visibility = View.VISIBLE
                        musicHolder.animatedView.setHasTransientState(true)
                        musicHolder.animatedView.startAnimation()
                    }
                }
            } else {
                // With ads removed, the row position equals the song's index.
                PlayerManager.setPosition(position)
                val prepared = PlayerManager.prepare(song, context)
                if (!prepared) {
                    PlayerManager.start()
                }
                if (recycleViewClickListener != null) {
                    recycleViewClickListener!!.onSongClick(song)
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Hides both the loader gif and the bar animation.
     */
    private fun stopPlayerStatusAnimation(
        musicHolder: MusicViewHolder,
    ) {
        musicHolder.gifImageView.visibility = View.INVISIBLE
        musicHolder.animatedView.stopAnimation()
        musicHolder.animatedView.visibility = View.INVISIBLE
    }

    /**
     * IN_PROGRESS and IN_ERROR show the loader gif, IN_PLAY shows the bar animation, IN_STOP hides
     * both, and any other status leaves the row unchanged.
     */
    private fun startPlayerStatusAnimation(
        radioPlayerStatus: PlayerStatus,
        musicHolder: MusicViewHolder,
    ) {
        when (radioPlayerStatus) {
            PlayerStatus.IN_PROGRESS,
            PlayerStatus.IN_ERROR,
            -> {
                musicHolder.gifImageView.visibility = View.VISIBLE
                musicHolder.gifImageView.setGifImageResource(R.drawable.loader)
                musicHolder.animatedView.stopAnimation()
                musicHolder.animatedView.visibility = View.INVISIBLE
            }

            PlayerStatus.IN_PLAY -> {
                musicHolder.gifImageView.visibility = View.INVISIBLE
                musicHolder.animatedView.visibility = View.VISIBLE
                // Transient state asks RecyclerView to keep this view rather than recycle it while
                // the animation runs.
                musicHolder.animatedView.setHasTransientState(true)
                musicHolder.animatedView.startAnimation()
            }

            PlayerStatus.IN_STOP -> {
                musicHolder.gifImageView.visibility = View.INVISIBLE
                musicHolder.animatedView.stopAnimation()
                musicHolder.animatedView.visibility = View.INVISIBLE
            }

            else -> {}
        }
    }

    class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val artist: TextView = itemView.findViewById(R.id.artist)
        val songTitle: TextView = itemView.findViewById(R.id.songTitle)
        var animatedView: ResizeAnimationView = itemView.findViewById(R.id.musicAnimatedView)
        var gifImageView: GifImageView = itemView.findViewById(R.id.musicErrorAnimation)
    }

    /**
     * onSongClick runs after playback is set up; when isShowMusicAd returns true, the adapter does
     * not start playback and does not call onSongClick.
     */
    interface RecycleViewClickListener {
        fun onSongClick(
            song: Song,
        )

        fun isShowMusicAd(
            song: Song?,
            position: Int,
        ): Boolean

        fun updateChannels()
    }
}
