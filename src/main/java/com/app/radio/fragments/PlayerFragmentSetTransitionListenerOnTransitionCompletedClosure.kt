package com.app.radio.fragments

import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager

// Restarts the disc rotation shortly after the player has expanded while playing
internal class PlayerFragmentSetTransitionListenerOnTransitionCompletedClosure(
    private val closure: PlayerFragmentSetTransitionListenerClosure
) : Runnable {
    override fun run() {
        if (closure.fragment.view == null) return
        if (PlayerManager.playerStatus() == PlayerStatus.IN_PLAY) closure.fragment.rotateDisc()
    }
}
