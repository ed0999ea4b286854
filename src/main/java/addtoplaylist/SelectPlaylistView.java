/*
 * Callbacks the playlist-selection presenter drives to show playlists and the title, and to report
 * completion.
 */
package addtoplaylist;

import com.talrera.music.mp3.object.playeritem.Playlist;

import app.base.BaseView;

import java.util.List;

public interface SelectPlaylistView extends BaseView{
    void showPlaylists(List<Playlist> playlists);
    void onPlaylistsAdded();
    void showTitle(String title);
}
