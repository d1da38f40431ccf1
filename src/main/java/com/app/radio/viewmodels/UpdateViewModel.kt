/*
 * Acts as a shared signal hub: each setter pushes a position, an id or an open flag into its own
 * LiveData, and each getter or property hands that LiveData out read-only, so observers react but
 * cannot write. The eight channels are independent, and none starts with a value, so observers
 * fire only after the first set. Every setter writes through setValue, so calls must come from the
 * main thread, and setting the same value again still notifies active observers.
 */
package com.app.radio.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UpdateViewModel : ViewModel() {
    private val countryChannelsUpdateLiveData: MutableLiveData<Int> =
        MutableLiveData<Int>()
    private val worldChannelsUpdateLiveData: MutableLiveData<Int> =
        MutableLiveData<Int>()
    private val favoritesUpdateLiveData: MutableLiveData<Int> =
        MutableLiveData<Int>()
    private val channelsUpdateLiveData: MutableLiveData<Int> =
        MutableLiveData<Int>()
    private val categoryUpdateLiveData: MutableLiveData<Int> =
        MutableLiveData<Int>()
    /**
     * Carries a podcast id rather than a list position, hence Long.
     */
    private val podcastLiveData: MutableLiveData<Long> =
        MutableLiveData<Long>()
    private val categoryChannelsOpenLiveData: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>()
    private val subcategoriesOpenLiveData: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>()

    fun setCategoryOpenChannels(isChannelsOpen: Boolean) {
        categoryChannelsOpenLiveData.value = isChannelsOpen
    }

    val categoryOpenChannels: LiveData<Boolean>
        get() = categoryChannelsOpenLiveData

    /**
     * Despite the parameter name, this writes subcategoriesOpenLiveData, which openPodcasts
     * exposes.
     */
    fun setOpenPodcasts(isPodcastsOpen: Boolean) {
        subcategoriesOpenLiveData.value = isPodcastsOpen
    }

    val openPodcasts: LiveData<Boolean>
        get() = subcategoriesOpenLiveData

    /**
     * Positions pass through unchecked, so any Int, including a negative one, reaches observers.
     */
    fun setCategoryUpdate(position: Int) {
        categoryUpdateLiveData.value = position
    }

    val categoryUpdate: LiveData<Int>
        get() = categoryUpdateLiveData

    fun setChannelUpdate(position: Int) {
        channelsUpdateLiveData.value = position
    }

    val channelUpdate: LiveData<Int>
        get() = channelsUpdateLiveData

    fun setUpdateFavorites(position: Int) {
        favoritesUpdateLiveData.value = position
    }

    fun getUpdateFavorites(): LiveData<Int> {
        return favoritesUpdateLiveData
    }

    fun setUpdateWorldChannels(position: Int) {
        worldChannelsUpdateLiveData.value = position
    }

    fun getUpdateWorldChannels(): LiveData<Int> {
        return worldChannelsUpdateLiveData
    }

    fun setUpdateCountryChannels(position: Int) {
        countryChannelsUpdateLiveData.value = position
    }

    fun getUpdateCountryChannels(): LiveData<Int> {
        return countryChannelsUpdateLiveData
    }

    fun setUpdatePodcasts(podcastId: Long) {
        podcastLiveData.setValue(podcastId)
    }

    fun getUpdatePodcasts(): LiveData<Long> {
        return podcastLiveData
    }
}
