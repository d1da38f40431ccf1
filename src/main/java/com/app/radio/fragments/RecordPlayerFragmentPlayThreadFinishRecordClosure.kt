/*
 * Runnable that sets the fragment's record play button back to the pink play icon.
 */
package com.app.radio.fragments

import android.widget.ImageView
import com.app.radio.R

internal class RecordPlayerFragmentPlayThreadFinishRecordClosure(private val thread: RecordPlayerFragment.PlayThread) : Runnable {
    override fun run() {
        thread.fragment.requireView().findViewById<ImageView>(R.id.recordPlay)?.setImageResource(R.drawable.record_play_icon_pink)
    }
}
