/*
 * Holds a single ExoPlayer and remembers whether a podcast song or a radio channel is loaded,
 * together with the list each came from. The two prepare methods clear the other kind of media and
 * rebuild the player through configExoPlayer, unless the same id is already loaded. For channels
 * they also start a 30-second timer that refreshes ICY stream metadata. playerStatus moves between
 * IN_STOP, IN_PROGRESS and IN_PLAY through start, stop, pausePlay, afterBuffering and afterPlay,
 * and onPlayerStatus passes a change to the screen callbacks picked by channelType. Every callback
 * is a nullable field that screens set, so notifications go only to whoever is registered at that
 * moment.
 */
package com.app.radio.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.helpers.MyRenderersFactory
import com.app.radio.models.Channel
import com.app.radio.models.Song
import com.app.radio.sharing.IcyStreamMeta
import com.app.radio.utils.Utils
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Clock

import java.net.URL
import java.util.ArrayList
import java.util.Timer

/**
 * Lint's static-field-leak warning is silenced for the whole object, whose fields keep the player
 * and the registered callbacks for as long as the process lives.
 */
@SuppressLint("StaticFieldLeak")
object PlayerManager {
	
	internal var simpleExoPlayer: SimpleExoPlayer? = null
	private var channelsStatusInterface: ChannelsStatusInterface? = null
	private var eventListener: Player.EventListener? = null
	private var timer : Timer? = null
	private var isStarted = false
	internal var song: Song? = null
	internal var channel: Channel? = null
	internal var channels: ArrayList<Channel>? = null
	internal var songs: ArrayList<Song>? = null
	private var position: Int? = null
	/**
	 * Starts as IN_STOP; only start, pausePlay, afterBuffering, afterPlay and stop change it in
	 * this object.
	 */
	internal var playerStatus: PlayerStatus = PlayerStatus.IN_STOP
	internal var playerManagerInterface: PlayerManagerInterface? = null
	internal var podcastDurationInterface: PodcastDurationInterface? = null
	private var podcastStatusInterface: PodcastStatusInterface? = null
	private var countryChannelsStatusInterface: CountryChannelsStatusInterface? = null
	private var worldChannelsStatusInterface: WorldChannelsStatusInterface? = null
	var subcategoryId : Long = 0
	var categoryId : Long = 0
	internal var channelType : ChannelType? = null
	private var subcategoryStatusInterface : SubcategoryStatusInterface? = null
	private var categoriesStatusInterface : CategoriesStatusInterface? = null
	
	// Replaces the entry in the song list that has the same id as the current song
	fun setSong() {
		// Throws if songs was never set or was cleared by prepare(channel); nothing changes when
		// song is null, and every entry with a matching id is replaced, not just the first.
		for (i in 0 until songs!!.size) {
			if (songs!![i].id == song?.id && song != null) songs!![i] = song!!
		}
	}
	
	fun setSong(song: Song?) {
		this.song = song
	}
	
	fun getSong(): Song? {
		return song
	}
	
	fun setChannel(channel: Channel?) {
		this.channel = channel
	}
	
	fun getChannel(): Channel? {
		return channel
	}
	
	fun getChannels(): ArrayList<Channel>? {
		return channels
	}
	
	fun getChannelType(): ChannelType? {
		return channelType
	}
	
	fun setChannelType(channelType: ChannelType?) {
		this.channelType = channelType
	}
	
	fun setPlayerManagerInterface(playerManagerInterface: PlayerManagerInterface?) {
		this.playerManagerInterface = playerManagerInterface
	}
	
	fun setPodcastDurationInterface(podcastDurationInterface: PodcastDurationInterface?) {
		this.podcastDurationInterface = podcastDurationInterface
	}
	
	fun setStarted(started: Boolean) {
		isStarted = started
	}
	
	val started: Boolean?
		get() = isStarted
	
	
	val exoPlayer: SimpleExoPlayer?
		get() = simpleExoPlayer
	
	
	interface CountryChannelsStatusInterface {
		fun onUpdateStatus()
	}

	interface WorldChannelsStatusInterface {
		fun onUpdateStatus()
	}
	
	interface PodcastStatusInterface {
		fun onUpdateStatus()
	}

	interface SubcategoryStatusInterface {
		fun onUpdate()
	}

	interface ChannelsStatusInterface {
		fun onUpdate()
	}

	interface CategoriesStatusInterface {
		fun onUpdateStatus()
	}
	
	/**
	 * startTimer sets this back to true each time a new metadata timer is scheduled.
	 */
	internal var isFirstTimeCall = true
	interface PodcastDurationInterface {
		fun onDuration(duration : Long)
	}
	
	fun setCountryChannelsStatusInterface(countryChannelsStatusInterface: CountryChannelsStatusInterface?) {
		PlayerManager.countryChannelsStatusInterface = countryChannelsStatusInterface
	}
	
	fun setWorldChannelsStatusInterface(worldChannelsStatusInterface: WorldChannelsStatusInterface?) {
		PlayerManager.worldChannelsStatusInterface = worldChannelsStatusInterface
	}

	fun setSubcategoryStatusInterface(subcategoryStatusInterface: SubcategoryStatusInterface?) {
		PlayerManager.subcategoryStatusInterface = subcategoryStatusInterface
	}
	
	fun setPodcastStatusInterface(podcastStatusInterface: PodcastStatusInterface?) {
		PlayerManager.podcastStatusInterface = podcastStatusInterface
	}

	fun setChannelsStatusInterface(channelsStatusInterface: ChannelsStatusInterface?) {
		PlayerManager.channelsStatusInterface = channelsStatusInterface
	}

	fun setCategoriesStatusInterface(categoriesStatusInterface: CategoriesStatusInterface?) {
		PlayerManager.categoriesStatusInterface = categoriesStatusInterface
	}

	private fun startTimer(context: Context, ch: Channel) {
		// The previous timer is cancelled first so only one metadata task runs; with delay 0 and
		// period 30000 the first refresh runs at once, then every 30 s.
		timer?.cancel()
		timer = null
		isFirstTimeCall = true

		timer = Timer()
		timer!!.scheduleAtFixedRate(PlayerManagerStartTimerClosure(context, ch), 0, 30000)
	}
	
	/**
	 * Both start as empty strings and change only after a successful refresh for the channel that
	 * is still current; a failed refresh leaves the last values.
	 */
	var lastDetectedArtistName: String? = ""
	private set
	var lastDetectedDescription: String? = ""
		private set
	
	/**
	 * Does nothing without a playerManagerInterface, and, unless withoutCheck is set, nothing
	 * outside IN_PLAY. The URL comes from the current channel rather than ch; refreshMeta does the
	 * network read before the channel is checked again.
	 */
	internal fun updateMetadata(context: Context, ch: Channel, withoutCheck: Boolean) {
		if (playerManagerInterface == null) return
		if (!withoutCheck && playerStatus != PlayerStatus.IN_PLAY) return
		try {
			val streamUrl = channel!!.urlAddress
			val icyStreamMeta = IcyStreamMeta(URL(streamUrl))
			icyStreamMeta.refreshMeta()
			// Reference comparison: if another channel was prepared during the read, even one with
			// the same id, the result is dropped and no broadcast is sent.
			if (channel !== ch) return
			// Artist and title are joined with a space, e.g. artist "A" and title "B" give "A B".
			val description = icyStreamMeta.artist + " " + icyStreamMeta.title
			val artistName = icyStreamMeta.artist
			lastDetectedArtistName = artistName
			lastDetectedDescription = description
			var imageUrl: String? = null
			// The image is looked up only for a non-empty artist; a failed lookup is logged and
			// leaves imageUrl null, but the description is still delivered.
			if (!artistName.isNullOrEmpty() && artistName.isNotEmpty()) {
				try {
					val url = Utils.getChannelImageUrl(artistName)
					if (url.isNotEmpty()) imageUrl = url
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
			playerManagerInterface?.updateMetadata(imageUrl, description)
			
			// The same "metadata" broadcast goes out on success and on failure, so local receivers
			// refresh either way.
			val intent = Intent("playerManagerEvents")
			intent.putExtra("channelType", "metadata")
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
		} catch (e: Exception) {
			// Any exception, such as a null current channel, a malformed URL or a failed read,
			// reports null image and null title.
			playerManagerInterface?.updateMetadata(null, null)
			val intent = Intent("playerManagerEvents")
			intent.putExtra("channelType", "metadata")
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
		}
	}
	
	/**
	 * Throws when no player exists; ExoPlayer reports an unknown duration as C.TIME_UNSET.
	 */
	val podcastDuration: Long
		get() = simpleExoPlayer!!.duration
	
	fun setSongs(songs: ArrayList<Song>) {
		this.songs = songs
	}
	
	fun getSongs(): ArrayList<Song>? {
		return songs
	}
	
	fun setChannels(channels: ArrayList<Channel>) {
		this.channels = channels
	}
	
	
	fun setPosition(position: Int) {
		this.position = position
	}
	
	/**
	 * Each call builds new components; the HTTP factory's last argument allows redirects that
	 * switch between http and https. A progressive source reads the URL as one continuous stream
	 * or file.
	 */
	internal fun configExoPlayer(url: String?, context: Context) {
		val mediaUri = Uri.parse(url)
		val bandwidthMeter: BandwidthMeter =
			DefaultBandwidthMeter.Builder(context).build()
		val trackSelectionFactory: ExoTrackSelection.Factory =
			AdaptiveTrackSelection.Factory()
		val trackSelector =
			DefaultTrackSelector(context, trackSelectionFactory)
		val loadControl: LoadControl = DefaultLoadControl()
		val dataSourceFactory: DataSource.Factory =
			DefaultHttpDataSourceFactory("userAgent",
				DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
				DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
				true)
		
		val mediaSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
			.createMediaSource(mediaUri)
		
		val renderersFactory = MyRenderersFactory(context)
		// the player being replaced lets go of its decoder, threads and listener
		simpleExoPlayer?.release()
		// Without a looper on the current thread no player is built
		simpleExoPlayer = Looper.myLooper()?.let {
			SimpleExoPlayer.Builder(
				context,
				renderersFactory,
				trackSelector,
				DefaultMediaSourceFactory(context),
				loadControl,
				bandwidthMeter,
				AnalyticsCollector(Clock.DEFAULT)
			).setLooper(it).setUseLazyPreparation(true).setClock(Clock.DEFAULT)
		}?.build()
		
		if (simpleExoPlayer != null && eventListener != null) simpleExoPlayer!!.removeListener(
			eventListener!!)
		// A new listener is made for the current context on every rebuild; eventListener is
		// non-null right after this, so the assertion below holds.
		initListener(context)
		
		simpleExoPlayer?.addListener(eventListener!!)
		// If no looper was found the player is null and neither the listener nor the source is
		// attached.
		simpleExoPlayer?.prepare(mediaSource)
	}
	
	/**
	 * Returns true without touching the player when the ids match; two null songs also match,
	 * since null equals null. Otherwise it stores the song, stops the old player, rebuilds and
	 * returns false.
	 */
	fun prepare(song: Song?, context: Context): Boolean {
		this.channel = null
		this.channels = null
		isStarted = true
		if (this.song?.id == song?.id) return true
		this.song = song
		simpleExoPlayer?.stop()
		configExoPlayer(song?.url, context)
		return false
	}
	
	/**
	 * Same contract as the song overload; the metadata timer is restarted before the player is
	 * rebuilt, so the first refresh may run while the new player is being set up.
	 */
	fun prepare(channel: Channel, context: Context): Boolean {
		this.song = null
		this.songs = null
		isStarted = true
		if (this.channel?.id == channel.id) return true
		this.channel = channel
		startTimer(context, channel)
		simpleExoPlayer?.stop()
		configExoPlayer(channel.urlAddress, context)
		return false
	}
	
	private fun initListener(context: Context) {
		eventListener = PlayerManagerInitListenerClosure(context)
	}
	
	
	/**
	 * Seconds become milliseconds, e.g. 90 seeks to 90000 ms, and playback is requested again.
	 */
	fun setSecond(second: Int) {
		simpleExoPlayer?.playWhenReady = true
		simpleExoPlayer?.seekTo(second * 1000L)
	}
	
	/**
	 * Despite the name this is the playback position; it throws when no player exists.
	 */
	val currentDuration: Long
		get() = simpleExoPlayer!!.currentPosition
	
	fun start() {
		// Only IN_PROGRESS is set here; IN_PLAY comes from afterPlay.
		playerStatus = PlayerStatus.IN_PROGRESS
		simpleExoPlayer?.playWhenReady = true
		playerManagerInterface?.onPlay()
	}
	
	
	internal fun onPlayerStatus() {
		// CATEGORY requires categoriesStatusInterface to be registered or it throws; PODCAST
		// notifies three callbacks; a null or other type notifies none.
		when (channelType) {
			ChannelType.CATEGORY -> {
				categoriesStatusInterface!!.onUpdateStatus()
				channelsStatusInterface?.onUpdate()
			}
			ChannelType.COUNTRY -> {
				countryChannelsStatusInterface?.onUpdateStatus()
			}
			ChannelType.WORLD -> {
				PlayerManager.worldChannelsStatusInterface?.onUpdateStatus()
			}
			ChannelType.PODCAST -> {
				podcastStatusInterface?.onUpdateStatus()
				subcategoryStatusInterface?.onUpdate()
				channelsStatusInterface?.onUpdate()
			}
			else -> {}
		}
	}
	
	/**
	 * Differs from afterPlay only in the status it stores; both ask the callback to update and to
	 * start the podcast.
	 */
	internal fun afterBuffering() {
		playerStatus = PlayerStatus.IN_PROGRESS
		playerManagerInterface?.onUpdate()
		playerManagerInterface?.startPodcast()
	}
	
	internal fun afterPlay() {
		playerStatus = PlayerStatus.IN_PLAY
		playerManagerInterface?.onUpdate()
		playerManagerInterface?.startPodcast()
	}
	
	fun stop() {
		// The status is set to IN_STOP even with no player. Only a READY or BUFFERING player is
		// paused, and it is not released, so the loaded media and position stay.
		playerStatus = PlayerStatus.IN_STOP
		val playbackState = simpleExoPlayer?.playbackState ?: Player.STATE_IDLE
		try {
			if (simpleExoPlayer != null && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING)) simpleExoPlayer?.playWhenReady =
				false
		} catch (e: Exception) {
		}
	}
	
	fun pausePlay() {
		// Requires a player. It pauses only when playback is requested and the status is IN_PLAY
		// or IN_PROGRESS; any other case, such as IN_STOP with playWhenReady still true, resumes
		// and seeks to the current position.
		if (simpleExoPlayer!!.playWhenReady && (playerStatus == PlayerStatus.IN_PLAY || playerStatus == PlayerStatus.IN_PROGRESS)) {
			simpleExoPlayer?.playWhenReady = false
			playerStatus = PlayerStatus.IN_STOP
		} else {
			playerStatus = PlayerStatus.IN_PROGRESS
			simpleExoPlayer?.playWhenReady = true
			simpleExoPlayer?.seekTo(simpleExoPlayer?.currentPosition!!)
		}
	}
	
	fun playerStatus(): PlayerStatus {
		return playerStatus
	}
	
	/**
	 * onPlay follows start, onUpdate and startPodcast follow the status changes from buffering and
	 * play, and updateMetadata receives each refresh result.
	 */
	interface PlayerManagerInterface {
		fun onUpdate()
		fun updateMetadata(imageUrl: String?, title: String?)
		fun onPlay()
		fun startPodcast()
	}
}
