package app.artwork;

import com.talrera.music.mp3.object.playeritem.Playlist;

import app.base.BaseView;

import java.util.List;

/**
 * The player screen as its PlaylistPresenter sees it: the playlists offered for "add to
 * playlist" and the selected background. A positive position is a drawable resource id, any
 * other value the negated index of a custom wallpaper.
 */
public interface PlaylistView extends BaseView {
    void showPlaylists(List<Playlist> playlists);

    void setSelectedPosition(int position);
}
