package presenter;

import android.view.View;

import com.talrera.music.mp3.object.playeritem.Album;

/**
 * What an album row reports: a tap on the row and a tap on its more button.
 */
public interface AlbumItemListener {
    void onAlbumClick(Album album);

    void onAlbumMoreClick(View anchor, Album album, int position);
}
