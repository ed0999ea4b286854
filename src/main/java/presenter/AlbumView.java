package presenter;

import com.talrera.music.mp3.object.playeritem.Album;

import app.base.BaseView;

import java.util.List;

/**
 * View of AlbumPresenter: the album tab.
 */
public interface AlbumView extends BaseView, AlbumItemListener {
    void onAlbumsLoaded(List<Album> list, boolean shouldScroll);

    /**
     * Redraws the row of the album with this name, e.g. after its cover changed.
     */
    void updateAlbum(String albumName);

    void setGridMode(boolean isGrid);
}
