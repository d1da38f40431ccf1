/*
 * Holds audio output settings as mutable boxed values. Each value can be read or written either
 * through its public field or through its getter and setter, and both paths touch the same field.
 * Nothing is validated or defaulted, so any value a caller never set stays null.
 */
package com.app.radio.models;

public class AudioFormat {

    /**
     * Boxed Integer rather than int, so unboxing an unset field into an int, as in int rate =
     * format.sampleRateInHz, throws NullPointerException.
     */
    public Integer sampleRateInHz;
    public Integer channelConfig;
    public Integer outputEncoding;
    public Integer bufferSize;
    public Integer audioSessionId;
    public Integer streamType;
    public Boolean tunneling;

    /**
     * Returns the Boolean object itself, so a caller that tests it in an if statement before
     * setTunneling was called fails on null.
     */
    public Boolean getTunneling() {
        return tunneling;
    }

    public void setTunneling(Boolean tunneling) {
        this.tunneling = tunneling;
    }

    public Integer getStreamType() {
        return streamType;
    }

    public void setStreamType(Integer streamType) {
        this.streamType = streamType;
    }

    public Integer getSampleRateInHz() {
        return sampleRateInHz;
    }

    public void setSampleRateInHz(Integer sampleRateInHz) {
        this.sampleRateInHz = sampleRateInHz;
    }

    public Integer getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(Integer channelConfig) {
        this.channelConfig = channelConfig;
    }

    public Integer getOutputEncoding() {
        return outputEncoding;
    }

    public void setOutputEncoding(Integer outputEncoding) {
        this.outputEncoding = outputEncoding;
    }

    public Integer getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(Integer bufferSize) {
        this.bufferSize = bufferSize;
    }

    public Integer getAudioSessionId() {
        return audioSessionId;
    }

    public void setAudioSessionId(Integer audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

}
