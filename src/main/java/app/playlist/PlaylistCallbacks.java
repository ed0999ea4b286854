/*
 * Callback contract for the playlist screen: view behaviour, song actions, and a playlist-updated
 * notification.
 */
package app.playlist;

import com.talrera.music.mp3.object.playeritem.Playlist;

import app.base.BaseView;
import songlist.SongActionListener;

public interface PlaylistCallbacks extends BaseView, SongActionListener{
    void onPlaylistUpdated(Playlist playlist);
}
