/*
 * Replaces the default audio sink with a DefaultAudioSink whose processor chain holds a
 * TeeAudioProcessor. The tee passes every format change to RecordBufferSink.flush, which turns
 * ExoPlayer's rate, channel count and encoding into the app's AudioFormat model and hands it to
 * RecordManager. It also passes every PCM buffer to handleBuffer, which forwards it only while
 * RecordManager reports recording.
 */
package com.app.radio.manager.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.app.radio.manager.RecordManager;
import com.app.radio.models.AudioFormat;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.TeeAudioProcessor;

import java.nio.ByteBuffer;

// Default renderers whose audio sink tees the decoded PCM to RecordManager (format and, while recording, the bytes).
public class MyRenderersFactory extends DefaultRenderersFactory {

    public MyRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                                       boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
        // Each built sink gets its own tee and RecordBufferSink.
        TeeAudioProcessor tee = new TeeAudioProcessor(new RecordBufferSink());
        return new DefaultAudioSink(AudioCapabilities.getCapabilities(context),
                new DefaultAudioSink.DefaultAudioProcessorChain(tee),
                enableFloatOutput, enableAudioTrackPlaybackParams,
                enableOffload ? DefaultAudioSink.OFFLOAD_MODE_ENABLED_GAPLESS_REQUIRED
                        : DefaultAudioSink.OFFLOAD_MODE_DISABLED);
    }

    private static class RecordBufferSink implements TeeAudioProcessor.AudioBufferSink {

        @Override
        public void flush(int sampleRateHz, int channelCount, int encoding) {
            AudioFormat audioFormat = new AudioFormat();
            audioFormat.sampleRateInHz = sampleRateHz;
            // Any channel count other than 1 is recorded as stereo.
            audioFormat.channelConfig = channelCount == 1
                    ? android.media.AudioFormat.CHANNEL_OUT_MONO
                    : android.media.AudioFormat.CHANNEL_OUT_STEREO;
            audioFormat.outputEncoding = encoding;
            // The buffer size is the platform minimum for this rate, channel config and encoding.
            audioFormat.bufferSize = AudioTrack.getMinBufferSize(sampleRateHz, audioFormat.channelConfig, encoding);
            audioFormat.audioSessionId = 0;
            audioFormat.streamType = AudioManager.STREAM_MUSIC;
            audioFormat.tunneling = false;
            RecordManager.getInstance().setPlayingRadioFormat(audioFormat);
        }

        @Override
        public void handleBuffer(ByteBuffer buffer) {
            if (RecordManager.getInstance().getRecordState()) {
                // duplicate() shares the bytes but has its own position and limit, so
                // RecordManager moving them leaves the tee's buffer untouched.
                RecordManager.getInstance().appendBuffer(buffer.duplicate());
            }
        }
    }
}
