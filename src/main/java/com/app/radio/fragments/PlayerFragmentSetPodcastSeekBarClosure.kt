package com.app.radio.fragments

import android.widget.SeekBar
import com.app.radio.manager.PlayerManager

// The podcast seek bar counts seconds: a user drag seeks the player there
class PlayerFragmentSetPodcastSeekBarClosure : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) PlayerManager.setSecond(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
