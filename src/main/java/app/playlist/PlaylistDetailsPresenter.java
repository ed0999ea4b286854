package app.playlist;

import android.content.Context;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;

import app.base.BasePresenter;
import app.data.AppLocator;
import app.events.BusEvent;
import app.events.EventType;
import app.preferences.PlayerPreferences;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads one playlist for PlaylistDetailsFragment and reloads it when its songs, the song list or
 * the sort order change. Negative ids are the built-in lists: -1 recently played, -2 most played,
 * -3 recently added; they are never stored.
 */
public class PlaylistDetailsPresenter extends BasePresenter<PlaylistCallbacks> {
    private Context context;
    private GreenDAOHelper dbHelper;
    private Playlist playlist;
    private long playlistId;

    public PlaylistDetailsPresenter(Context context) {
        this.context = context;
        dbHelper = AppLocator.getInstance().getGreenDAOHelper();
        // Paired with the unregister call in detachView.
        EventBus.getDefault().register(this);
    }

    /**
     * Hands the playlist to the view, or null when the id names no stored playlist. The built-in
     * lists get a name-less Playlist; their shown name comes from the id.
     */
    public void loadPlaylist(long id) {
        playlistId = id;
        if (id == -1L || id == -2L || id == -3L) {
            playlist = new Playlist(id, "", false, 0, 0);
        } else {
            playlist = dbHelper.getPlaylist(id);
        }
        if (getView() != null) {
            getView().onPlaylistUpdated(playlist);
        }
    }

    /**
     * The playlist loaded last; null until loadPlaylist has run or when its id is unknown.
     */
    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Stores the songs' order as the playlist's manual order, the first song at position 0.
     */
    public void saveSongOrder(List<Song> songs) {
        dbHelper.saveSongOrderInPlaylist(songs, playlistId);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        if (event.getType() == EventType.SONG_SORT) {
            // The sort menu of a stored playlist works on the user-playlist preferences, which the
            // fragment filled from this playlist; the choice is kept with the playlist.
            if (playlistId >= 0) {
                dbHelper.savePlaylistSortType(playlistId, PlayerPreferences.getUserPlaylistSongSortBy(context).getId(),
                        PlayerPreferences.isUserPlaylistSongSortAscending(context));
            }
            loadPlaylist(playlistId);
        } else if (event.getType() == EventType.PLAYLIST_CHANGED
                || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.SONG_LIST_CHANGED) {
            loadPlaylist(playlistId);
        }
    }
}
