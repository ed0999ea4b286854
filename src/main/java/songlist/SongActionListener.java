package songlist;

import android.view.View;

import com.talrera.music.mp3.object.playeritem.Song;

/**
 * What a song row reports to its screen: a tap, the more button, and, for lists that allow it,
 * selection changes and drag reordering.
 */
public interface SongActionListener {
    void onSongClick(Song song, int position);

    /**
     * The anchor carries the adapter's tag.
     */
    void onSongMoreClick(View anchor, Song song, int position);

    /**
     * The number of selected songs changed in select mode.
     */
    default void onSelectionChanged(int count) {
    }

    /**
     * A drag has moved a row.
     */
    default void onItemsMoved() {
    }
}
