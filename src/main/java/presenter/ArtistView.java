package presenter;

import com.talrera.music.mp3.object.playeritem.Artist;

import app.base.BaseView;

import java.util.List;

/**
 * View of ArtistPresenter: the artist tab.
 */
public interface ArtistView extends BaseView, ArtistActionListener {
    void showArtists(List<Artist> data, boolean cache);

    /**
     * Redraws the row of the artist with this name, e.g. after its cover changed.
     */
    void refreshArtistItem(String artistName);
}
