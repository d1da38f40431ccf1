/*
 * Runnable that ends one playback pass and begins the next: it reconfigures the fragment, sets
 * both input flags to true, resets the seek bar to zero and starts a new PlayThread.
 */
package com.app.radio.fragments

import android.widget.SeekBar
import com.app.radio.R

internal class RecordPlayerFragmentPlayThreadSetToFinishClosure(private val thread: RecordPlayerFragment.PlayThread) : Runnable {
    override fun run() {

        thread.fragment.configRecord()
        thread.fragment.stopInputStream = true
        thread.fragment.activeInput = true
        val durationSeekBar = thread.fragment.requireView().findViewById<SeekBar>(R.id.durationSeekBar)
        durationSeekBar.progress = 0
        // A Thread can be started only once, so a fresh PlayThread replaces the old one.
        thread.fragment.playThread = thread.fragment.PlayThread()
        thread.fragment.playThread.start()
    }
}
