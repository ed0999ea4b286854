package app.playlist;

import com.talrera.music.mp3.object.playeritem.Playlist;

import app.base.BaseView;

import java.util.List;

/**
 * The playlist tab as PlaylistPresenter sees it: it shows the loaded or filtered playlists and
 * redraws one playlist whose cover changed.
 */
public interface PlaylistView extends BaseView, PlaylistItemListener {
    void showPlaylists(List<Playlist> playlists);

    void updateCover(long playlistId);
}
