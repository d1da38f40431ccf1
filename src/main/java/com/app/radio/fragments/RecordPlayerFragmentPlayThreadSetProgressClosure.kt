/*
 * Runnable that moves the duration seek bar to the given progress and shows currentMs as elapsed
 * clock time.
 */
package com.app.radio.fragments

import android.widget.SeekBar
import android.widget.TextView
import com.app.radio.R
import com.app.radio.utils.Utils
import java.util.Date

internal class RecordPlayerFragmentPlayThreadSetProgressClosure(private val thread: RecordPlayerFragment.PlayThread, private val seekProgress: Int, private val currentMs: Long) : Runnable {
    override fun run() {
        thread.fragment.requireView().findViewById<SeekBar>(R.id.durationSeekBar)?.progress = seekProgress
        val date = Utils.startDay(Date())
        // Integer division gives whole hours: 3,725,000 ms yields 1 and HH:mm:ss text 01:02:05,
        // while 3,599,999 ms yields 0 and uses mm:ss.
        thread.fragment.requireView().findViewById<TextView>(R.id.time)?.text = if (currentMs / 1000 / 60 / 60 >= 1) {
            Utils.dateFormat("HH:mm:ss", Utils.addDuration(date, currentMs))
        } else {
            Utils.dateFormat("mm:ss", Utils.addDuration(date, currentMs))
        }
    }
}
