/*
 * Holds the ten nullable fields of one CHANNEL row, read and written by ChannelDao through its
 * getters, setters and full constructor. Each field is null until set, and a null field is stored
 * as NULL.
 */
package com.app.radio.models;

// Entity mapped to table "CHANNEL", in greenDAO 3's generated style.
public class Channel {

    /**
     * Null until the row is inserted; ChannelDao.updateKeyAfterInsert then sets it to the assigned
     * rowid.
     */
    private Long id;
    private String name;
    /**
     * Stored in column CAT_ID; the getter and setter keep the underscore name.
     */
    private Long cat_id;
    private String urlAddress;
    private String desc;
    private String imagename;
    private Integer isFavorite;
    private Integer playerNumber;
    private Integer priority;
    /**
     * Stored as 1 or 0, or as NULL when not set.
     */
    private Boolean isPodcast;

    /**
     * Leaves every field null, for code that fills the object through setters.
     */
    public Channel() {
    }

    /**
     * The parameter order is the CHANNEL column order, which ChannelDao.readEntity passes in.
     */
    public Channel(Long id, String name, Long cat_id, String urlAddress, String desc, String imagename, Integer isFavorite, Integer playerNumber, Integer priority, Boolean isPodcast) {
        this.id = id;
        this.name = name;
        this.cat_id = cat_id;
        this.urlAddress = urlAddress;
        this.desc = desc;
        this.imagename = imagename;
        this.isFavorite = isFavorite;
        this.playerNumber = playerNumber;
        this.priority = priority;
        this.isPodcast = isPodcast;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCat_id() {
        return cat_id;
    }

    public void setCat_id(Long cat_id) {
        this.cat_id = cat_id;
    }

    public String getUrlAddress() {
        return urlAddress;
    }

    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public Integer getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Integer isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Integer getPlayerNumber() {
        return playerNumber;
    }

    public void setPlayerNumber(Integer playerNumber) {
        this.playerNumber = playerNumber;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Boolean getIsPodcast() {
        return isPodcast;
    }

    public void setIsPodcast(Boolean isPodcast) {
        this.isPodcast = isPodcast;
    }

}
