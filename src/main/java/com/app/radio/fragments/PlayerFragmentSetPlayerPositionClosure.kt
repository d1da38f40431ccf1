/*
 * Waits one second, then continues only if the fragment is still attached to an activity. On the
 * UI thread it calls setPlayerPosition(true) on whichever channels or subcategories fragment sits
 * in its container and already has a view.
 */
package com.app.radio.fragments

import com.app.radio.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Once the player has opened, moves the open channel / subcategory lists above the mini-player
internal class PlayerFragmentSetPlayerPositionClosure(private val fragment: PlayerFragment) :
    suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        delay(1000)
        // A fragment detached during the delay has no activity, so nothing is moved.
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            val fragmentManager = activity.supportFragmentManager
            (fragmentManager.findFragmentById(R.id.channelsContainer) as? ChannelsFragment)
                ?.takeIf { it.view != null }?.setPlayerPosition(true)
            (fragmentManager.findFragmentById(R.id.subcategoriesContainer) as? SubcategoriesFragment)
                ?.takeIf { it.view != null }?.setPlayerPosition(true)
        }
    }
}
