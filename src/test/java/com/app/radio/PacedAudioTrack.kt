package com.app.radio

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The host's audio device. Robolectric's AudioTrack takes every byte at once, so an endless stream would fall
 * back to buffering, and a record would play at once; like a device, this one takes PCM no faster than the clock
 * plays it, half a second ahead.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {

    @RealObject
    private lateinit var track: AudioTrack
    /**
     * -1 means nothing has been written since play or flush; the next write sets the start.
     */
    private var startMs = -1L
    private var taken = 0L

    @Implementation
    override fun native_write_native_bytes(audioData: ByteBuffer, positionInBytes: Int, sizeInBytes: Int, format: Int, blocking: Boolean): Int {
        // Only non-blocking writes of a direct buffer are paced; a blocking one passes every byte.
        val allowed = if (blocking) sizeInBytes else allowed(sizeInBytes)
        return if (allowed == 0) 0 else super.native_write_native_bytes(audioData, positionInBytes, allowed, format, blocking).also { taken += it }
    }

    @Implementation
    override fun native_write_byte(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, format: Int, isBlocking: Boolean): Int {
        // a blocking write returns once the device has taken every byte, as the clock lets it
        var written = 0
        do {
            val allowed = allowed(sizeInBytes - written)
            // No bytes allowed yet: a blocking write polls every 2 ms until the clock allows some.
            if (allowed > 0) written += super.native_write_byte(audioData, offsetInBytes + written, allowed, format, isBlocking).also { taken += it }
            else if (isBlocking) Thread.sleep(2)
        } while (isBlocking && written < sizeInBytes)
        return written
    }

    /** How many of the bytes the device takes now. */
    private fun allowed(sizeInBytes: Int): Int {
        val now = SystemClock.elapsedRealtime()
        if (startMs < 0) startMs = now
        // Float samples take 4 bytes; every other encoding is counted as 2.
        val sampleBytes = if (track.audioFormat == AudioFormat.ENCODING_PCM_FLOAT) 4 else 2
        val bytesPerSecond = track.sampleRate.toLong() * track.channelCount * sampleBytes
        // E.g. 44100 Hz stereo at 2 bytes gives 176400 B/s. At the start this allows 88200 bytes
        // (half a second); 1 s later it allows 264600 minus what was taken. It is clamped to
        // 0..sizeInBytes.
        return ((now - startMs + 500) * bytesPerSecond / 1000 - taken).coerceIn(0, sizeInBytes.toLong()).toInt()
    }

    /** Playing starts afresh: the device takes half a second at once again. */
    private fun restart() {
        // Without this, a pause would let the resumed track take the whole paused time at once.
        startMs = -1
        taken = 0
    }

    @Implementation
    override fun play() {
        restart()
        super.play()
    }

    @Implementation
    override fun flush() {
        restart()
        super.flush()
    }
}
