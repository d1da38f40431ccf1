/*
 * Keeps one favorite flag in LiveData; writers call setFavorite, and observers of getFavorite
 * receive the latest value.
 */
package com.app.radio.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FavoritesViewModel : ViewModel() {
    private val isFavoriteLiveData: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>()

    fun setFavorite(isFavorite: Boolean) {
        // Setting value must happen on the main thread.
        isFavoriteLiveData.value = isFavorite
    }

    fun getFavorite(): LiveData<Boolean> {
        return isFavoriteLiveData
    }
}
