package app.player.events;

/**
 * Track metadata posted by PlayerService; it posts only empty values, to clear the shown info.
 */
public class MetadataEvent {

    public final String title;
    public final String artist;
    public final String album;
    public final String imageUrl;

    /**
     * Public final fields, so a subscriber reads exactly the values posted and cannot change them.
     */
    public MetadataEvent(String title, String artist, String album, String imageUrl) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.imageUrl = imageUrl;
    }
}
