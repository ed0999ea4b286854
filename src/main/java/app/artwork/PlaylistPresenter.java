/*
 * Lists playlists from the GreenDAO-backed store and adds songs to named playlists, pushing
 * results to a PlaylistView. The constructor initialises the app locator, takes its DAO helper and
 * registers on the default EventBus, and detachView unregisters. Bus events for playlist-list or
 * playlist changes reload the list on the main thread. Wallpaper events move the view's selected
 * position. Sort field and direction are read from PlayerPreferences each time the list loads.
 */
package app.artwork;

import app.data.AppLocator;

import android.content.Context;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.ui.PresetWallpaperAdapter;

import app.preferences.PlayerPreferences;

import app.events.BusEvent;
import app.events.EventType;
import app.events.SettingEventType;
import app.events.WallpaperChangedEvent;

import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class PlaylistPresenter
        extends BasePresenter<PlaylistView> {
    /**
     * Used for reading preferences and for showing toasts.
     */
    private Context context;
    private GreenDAOHelper daoHelper;

    public PlaylistPresenter(Context context) {
        this.context = context;
        AppLocator appLocator = AppLocator.getInstance();
        appLocator.init(context);
        this.daoHelper = appLocator.getGreenDAOHelper();
        // Paired with the unregister call in detachView, so every presenter must be detached.
        EventBus.getDefault().register(this);
    }

    /**
     * Needs an attached view, because getView() is cast and used without a null check.
     */
    private void loadPlaylists() {
        List<Playlist> list = this.daoHelper.getPlaylistList(PlayerPreferences.getPlaylistSortBy(this.context), PlayerPreferences.isPlaylistSortAscending(this.context), false);
        ((PlaylistView)this.getView()).showPlaylists(list);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null name, a null or empty list, or an unknown playlist name all return without any
     * change. Songs get positions from 0 in list order, so three songs get 0, 1 and 2, whatever
     * positions the playlist already holds.
     */
    public void addSongsToPlaylist(List<Song> list, String playlistName) {
        if (playlistName == null) return;
        if (list == null) return;
        if (list.isEmpty()) {
            return;
        }
        ArrayList<JoinSongWithPlayList> arrayList = new ArrayList<JoinSongWithPlayList>();
        Playlist playlist = this.daoHelper.getPlaylistByName(playlistName);
        if (playlist == null) return;
        int n = 0;
        for (Song song : list) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlist.getId());
            join.setSongId(song.getId());
            join.setPos(n);
            arrayList.add(join);
            ++n;
        }
        if (arrayList.size() <= 0) return;
        this.daoHelper.saveJoins(arrayList);
        AppUtils.showToastResource(this.context, R.string.save_playing_queue_msg_success);
    }

    /**
     * Only the append path (asFirst false) rejects a song that is already in the playlist, with a
     * toast. asFirst also fixes the position at 1, is passed straight to saveJoin, and skips the
     * updatePlayList call.
     */
    public void addSongToPlaylist(Song song, String playlistName, boolean asFirst) {
        if (song == null) return;
        if (playlistName == null) return;
        Playlist playlist = this.daoHelper.getPlaylistByName(playlistName);
        if (playlist == null) return;
        if (!asFirst && this.daoHelper.isExistSongInPlayList(song.getId(), playlist.getId())) {
            AppUtils.showToastResource(this.context, R.string.bestplayer_msg_song_exist_in_playlist);
            return;
        }
        // Example: when the playlist's highest position is 4, an appended song gets 5.
        int n = asFirst ? 1 : AppLocator.getInstance().getGreenDAOHelper().getMaxPosOfPlaylist(playlist.getId()) + 1;
        JoinSongWithPlayList join = new JoinSongWithPlayList();
        join.setSongId(song.getId());
        join.setPlaylistId(playlist.getId());
        join.setPos(n);
        if (asFirst) {
            this.daoHelper.saveJoin(join, true);
        } else {
            this.daoHelper.saveJoin(join, false);
            this.daoHelper.updatePlayList(playlist, true);
        }
        AppUtils.showToastResource(this.context, R.string.bestplayer_msg_added_song_to_playlist);
    }

    /**
     * Does nothing without a view. Otherwise it selects the preset wallpaper resolved now and
     * reloads the list.
     */
    public void refreshBackground() {
        if (this.getView() == null) return;
        int n = PresetWallpaperAdapter.resolvePresetId(this.context);
        this.getView().setSelectedPosition(n);
        this.loadPlaylists();
    }

    /**
     * No duplicate-name check is made here; playlistExists is the separate query for that. Created
     * and modified read the clock separately, so they can differ by a millisecond.
     */
    public void createPlaylist(String string) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(string);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        this.daoHelper.savePlayList(playlist, false);
    }

    /**
     * Both change types cause the same reload, and every other event type is ignored.
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onMessageEvent(BusEvent busEvent) {
        if (busEvent.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            this.loadPlaylists();
            return;
        }
        if (busEvent.getType() != EventType.PLAYLIST_CHANGED) return;
        this.loadPlaylists();
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onMessageSettingEvent(WallpaperChangedEvent wallpaperChangedEvent) {
        if (wallpaperChangedEvent.getType() == SettingEventType.BACKGROUND_CHANGED) {
            if (this.getView() == null) return;
            // The first event argument must be an Integer. Another type throws ClassCastException,
            // and an empty args array throws ArrayIndexOutOfBoundsException.
            int n = (Integer)wallpaperChangedEvent.getArgs()[0];
            this.getView().setSelectedPosition(n);
            return;
        }
    }

    /**
     * The check is a lookup by exact name through the DAO helper.
     */
    public boolean playlistExists(String string) {
        Playlist playlist = this.daoHelper.getPlaylistByName(string);
        return playlist != null;
    }
}
