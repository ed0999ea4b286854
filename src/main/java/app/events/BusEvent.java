package app.events;

/**
 * An EventType posted on the event bus with what it concerns: the playlist, the song file, the
 * album or the artist.
 */
public class BusEvent {
    private final EventType type;
    private long playlistId;
    private String data;
    private String albumName;
    private String artistName;

    public BusEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    /** The path of the song file. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }
}
