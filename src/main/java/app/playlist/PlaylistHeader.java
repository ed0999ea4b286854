package app.playlist;

/**
 * A section header row of the playlist list: a title string resource and the number of
 * playlists in the section.
 */
public class PlaylistHeader {
    private int titleRes;
    private int count;

    public PlaylistHeader(int titleRes, int count) {
        this.titleRes = titleRes;
        this.count = count;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getCount() {
        return count;
    }
}
