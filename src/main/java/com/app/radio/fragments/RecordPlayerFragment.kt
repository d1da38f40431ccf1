/*
 * Plays a stored record on a background PlayThread that the UI thread steers through shared
 * volatile flags. onViewCreated loads the Record named by the "recordId" argument, and
 * configRecord builds the AudioTrack and the byte rate. The thread is then started already
 * playing. It reads the file in bufferSize chunks and writes them to the track, honouring pause
 * (stopInputStream), seeks (seekPosition) and shutdown (activeInput). Progress and the finishing
 * closures reach the main thread only through postToView. onDismiss clears the flags, interrupts
 * the thread and releases the track.
 */
package com.app.radio.fragments

import android.content.DialogInterface
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.app.radio.R
import com.app.radio.models.Record
import com.app.radio.sync.DB
import com.app.radio.utils.Utils
import com.app.radio.viewmodels.RecordsViewModel
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

// Plays a saved raw PCM record through an AudioTrack built from the record's stored format
class RecordPlayerFragment : DialogFragment() {

    /**
     * True means paused: the play thread polls every 50 ms instead of reading. It starts true so
     * the togglePlay in onViewCreated flips it to playing.
     */
    @Volatile
    var stopInputStream: Boolean = true
    /**
     * False ends the play thread's loops and makes postToView drop queued closures. It is set true
     * before the thread starts and false on dismiss.
     */
    @Volatile
    var activeInput: Boolean = false
    lateinit var playThread: PlayThread

    private lateinit var record: Record
    private lateinit var file: File
    private lateinit var audioTrack: AudioTrack
    /**
     * Bytes of PCM per second, set by configRecord. It converts between seek bar seconds and file
     * byte offsets.
     */
    private var bytesPerSecond: Int = 1
    /**
     * A byte offset the play thread jumps to before its next read, with -1 meaning no seek is
     * pending. The UI thread writes it and the play thread reads it, hence volatile.
     */
    @Volatile
    private var seekPosition: Long = -1
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The row id comes from the "recordId" argument; requireArguments throws if the fragment
        // has no arguments.
        record = DB.sharedInsance().daoSession.recordDao.load(requireArguments().getLong("recordId"))
        view.findViewById<TextView>(R.id.recordPlayerTitle).text = record.fileName
        // configRecord sets the seek bar's max through requireView, so it can only run once the
        // view exists.
        configRecord()

        view.findViewById<ImageView>(R.id.recordPlay).setOnClickListener { togglePlay() }
        view.findViewById<SeekBar>(R.id.durationSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // Progress is in seconds. With 44100 Hz stereo 16-bit, bytesPerSecond is 176400,
                // so progress 3 seeks to byte 529200. That is a whole number of frames, because
                // bytesPerSecond is one.
                seekPosition = progress.toLong() * bytesPerSecond
                // Shows the new position at once instead of waiting for the thread's next
                // per-second update.
                RecordPlayerFragmentPlayThreadSetProgressClosure(playThread, progress, progress * 1000L).run()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Must be true before playThread.start(), or the thread's loop would exit at once.
        activeInput = true
        playThread = PlayThread()
        RecordPlayerFragmentPlayThreadSetProgressClosure(playThread, 0, 0).run()
        // stopInputStream is still true here, so this starts the track and shows the pause icon:
        // playback begins as soon as the dialog opens.
        togglePlay()
        playThread.start()
    }

    private fun togglePlay() {
        val recordPlay = requireView().findViewById<ImageView>(R.id.recordPlay)
        // When resuming, the track plays before the flag clears; when pausing, the flag rises
        // before the track pauses. Either way the thread is only let write while the track is
        // playing.
        if (stopInputStream) {
            audioTrack.play()
            stopInputStream = false
            recordPlay.setImageResource(R.drawable.uamp_ic_pause_white_24dp)
        } else {
            stopInputStream = true
            audioTrack.pause()
            recordPlay.setImageResource(R.drawable.record_play_icon_pink)
        }
    }

    // (Re)creates the AudioTrack for the record and rewinds to its start
    fun configRecord() {
        // Frees the previous track's native resources before a new one replaces it.
        if (::audioTrack.isInitialized) audioTrack.release()
        file = Utils.getFile(record, requireContext())
        // Any channel config other than CHANNEL_OUT_MONO counts as two channels.
        val channels = if (record.channelConfig == AudioFormat.CHANNEL_OUT_MONO) 1 else 2
        val bytesPerSample = when (record.outputEncoding) {
            AudioFormat.ENCODING_PCM_8BIT -> 1
            AudioFormat.ENCODING_PCM_FLOAT -> 4
            else -> 2
        }
        // For example, 22050 Hz × 1 channel × 2 bytes gives 44100 bytes per second.
        bytesPerSecond = record.sampleRateInHz * channels * bytesPerSample
        audioTrack = AudioTrack(
            record.streamType, record.sampleRateInHz, record.channelConfig,
            record.outputEncoding, record.bufferSize, AudioTrack.MODE_STREAM
        )
        seekPosition = -1
        // The max is whole seconds rounded down: a 1,000,000-byte file at 44100 bytes/s gives 22.
        requireView().findViewById<SeekBar>(R.id.durationSeekBar).max = (file.length() / bytesPerSecond).toInt()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activeInput = false
        stopInputStream = true
        // The interrupt wakes the thread from Thread.sleep, ending it through
        // InterruptedException. The isInitialized checks cover a dismissal before onViewCreated
        // ran.
        if (::playThread.isInitialized) playThread.interrupt()
        if (::audioTrack.isInitialized) audioTrack.release()
        ViewModelProviders.of(requireActivity()).get(RecordsViewModel::class.java).setRecordPlayerOpen(false)
    }

    // Runs a closure on the main thread unless the player has been dismissed meanwhile
    private fun postToView(runnable: Runnable) {
        mainHandler.post {
            // The check happens when the message runs, so updates posted after dismissal or after
            // the view is gone are dropped.
            if (activeInput && view != null) runnable.run()
        }
    }

    inner class PlayThread : Thread() {

        /**
         * Gives closures that receive the thread access to the outer fragment.
         */
        val fragment: RecordPlayerFragment
            get() = this@RecordPlayerFragment

        override fun run() {
            // Kept in a local, so this thread keeps writing to the track that existed when it
            // started.
            val track = audioTrack
            val buffer = ByteArray(record.bufferSize)
            var lastSecond = -1
            try {
                // use closes the file on every exit, including the return statements inside.
                RandomAccessFile(file, "r").use { input ->
                    while (activeInput) {
                        if (stopInputStream) {
                            Thread.sleep(50)
                            continue
                        }
                        // A pending seek is taken once and cleared before the read, so the next
                        // chunk comes from the new offset.
                        val seek = seekPosition
                        if (seek >= 0) {
                            seekPosition = -1
                            input.seek(seek)
                        }
                        val read = input.read(buffer)
                        // A result of 0 or -1 means end of file; leaving the loop leads to the
                        // finish closures below.
                        if (read <= 0) break
                        var offset = 0
                        // AudioTrack.write may accept fewer bytes than offered, so the chunk is
                        // written in pieces; a pause can also hold it mid-chunk.
                        while (offset < read && activeInput) {
                            if (stopInputStream) {
                                Thread.sleep(50)
                                continue
                            }
                            val written = track.write(buffer, offset, read - offset)
                            // A negative result is an AudioTrack error code; the thread stops
                            // without posting the finish closures.
                            if (written < 0) return
                            offset += written
                        }
                        // File pointer 352800 at 176400 bytes/s gives 2000 ms, second 2.
                        val currentMs = input.filePointer * 1000 / bytesPerSecond
                        val second = (currentMs / 1000).toInt()
                        // Posts progress only when the whole second changes, not after every
                        // chunk.
                        if (second != lastSecond) {
                            lastSecond = second
                            postToView(RecordPlayerFragmentPlayThreadSetProgressClosure(this, second, currentMs))
                        }
                    }
                }
            } catch (e: InterruptedException) {
                // Interrupted by onDismiss: ends silently.
                return
            } catch (e: IOException) {
                // an unreadable file ends the playback as the end of the file does
            }
            // After end of file or a read error, the finish closures are posted only if the player
            // is still open.
            if (!activeInput) return
            postToView(RecordPlayerFragmentPlayThreadFinishRecordClosure(this))
            postToView(RecordPlayerFragmentPlayThreadSetToFinishClosure(this))
        }
    }
}
