package com.music.boost.equalizer.model;

import java.io.Serializable;

/**
 * A song read from the media library. It is Serializable, so the list of songs can travel to
 * MusicService inside an Intent.
 */
public class Song implements Serializable {

    private String title;
    private String artist;
    private String songPath;
    private int duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
