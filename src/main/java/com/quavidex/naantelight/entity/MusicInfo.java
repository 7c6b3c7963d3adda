package com.quavidex.naantelight.entity;

/**
 * One track from the phone's music: the file in url, its duration in milliseconds.
 */
public class MusicInfo {
    private final String name;
    private final String artist;
    private final String url;
    private final long duration;

    public MusicInfo(String name, String artist, String url, long duration) {
        this.name = name;
        this.artist = artist;
        this.url = url;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }
}
