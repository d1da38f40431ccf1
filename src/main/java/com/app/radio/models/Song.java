/*
 * Holds one song's id, url, artist, title and favorite flag, with a getter and setter for each.
 */
package com.app.radio.models;

// Entity mapped to table "SONG", in greenDAO 3's generated style.
public class Song {

    private Long id;
    private String url;
    /**
     * artist and title are public as well as having accessors, so code may change them without
     * going through the setters.
     */
    public String artist;
    public String title;
    /**
     * A primitive boolean, so it is never null and starts false after the no-argument constructor.
     */
    private boolean isFavorite;

    public Song() {
    }

    public Song(Long id, String url, String artist, String title, boolean isFavorite) {
        this.id = id;
        this.url = url;
        this.artist = artist;
        this.title = title;
        this.isFavorite = isFavorite;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

}
