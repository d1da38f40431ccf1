/*
 * Holds one RECORD row as twelve nullable wrapper fields, which RecordDao binds and reads in the
 * constructor's parameter order; nothing here checks or converts values.
 */
package com.app.radio.models;

// Entity mapped to table "RECORD", in greenDAO 3's generated style.
public class Record {

    /**
     * Null until the row is inserted, when RecordDao writes the SQLite row id back; hasKey is
     * false while it is null.
     */
    private Long id;
    private String fileName;
    private String filePath;
    /**
     * Kept as a Long and stored as INTEGER, so the full 64-bit value survives; the class sets no
     * unit or range.
     */
    private Long duration;
    /**
     * A free-form String stored as TEXT with no format enforced, so sorting by this column in SQL
     * compares text.
     */
    private String date;
    /**
     * Stored as INTEGER 1 or 0 by RecordDao; null stays NULL, so all three states survive a round
     * trip.
     */
    private Boolean tunneling;
    /**
     * These audio settings are kept as plain Integers exactly as given; no value is checked
     * against any valid set here.
     */
    private Integer streamType;
    private Integer sampleRateInHz;
    private Integer channelConfig;
    private Integer outputEncoding;
    private Integer bufferSize;
    private Integer audioSessionId;

    public Record() {
    }

    /**
     * Parameter order must match the column order, since RecordDao.readEntity passes cursor
     * columns 0 to 11 in sequence.
     */
    public Record(Long id, String fileName, String filePath, Long duration, String date, Boolean tunneling, Integer streamType, Integer sampleRateInHz, Integer channelConfig, Integer outputEncoding, Integer bufferSize, Integer audioSessionId) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.duration = duration;
        this.date = date;
        this.tunneling = tunneling;
        this.streamType = streamType;
        this.sampleRateInHz = sampleRateInHz;
        this.channelConfig = channelConfig;
        this.outputEncoding = outputEncoding;
        this.bufferSize = bufferSize;
        this.audioSessionId = audioSessionId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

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
