/*
 * A song record whose six text fields are fixed by the constructor and returned unchanged by the
 * getters. Only state can be changed after construction.
 */
package app.music.model;

/**
 * One song as listed, queued in GlobalState.songs and stored by SongDatabase.
 */
public class Song {

    /**
     * SongAdapter compares this id with the playing song's id to decide which row gets the playing
     * mark.
     */
    private final String id;
    private final String artist;
    private final String url;
    private final String imageUrl;
    private final String title;
    /**
     * This is already formatted text, such as "03:25", and SongAdapter shows it exactly as given.
     */
    private final String duration;
    private int state;

    public Song(String id, String artist, String url, String imageUrl, String title, String duration) {
        this.id = id;
        this.artist = artist;
        this.url = url;
        this.imageUrl = imageUrl;
        this.title = title;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setState(int state) {
        this.state = state;
    }
}
