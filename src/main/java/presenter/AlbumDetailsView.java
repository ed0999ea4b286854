package presenter;

import com.talrera.music.mp3.object.playeritem.Song;

import app.base.BaseView;

import java.util.List;

import songlist.SongActionListener;

/**
 * View of AlbumDetailsPresenter: the songs of one album.
 */
public interface AlbumDetailsView extends BaseView, SongActionListener {
    void showSongs(List<Song> songs, boolean isScroll);
}
