package presenter;

import com.talrera.music.mp3.object.playeritem.Song;

import app.base.BaseView;

import java.util.List;

import songlist.SongActionListener;

/**
 * View of ArtistDetailsPresenter: the songs of one artist.
 */
public interface ArtistDetailsView extends BaseView, SongActionListener {
    void showSongs(List<Song> data, boolean cache);
}
