/*
 * Adds a set of songs to one or more playlists the user chooses. collectSongs first shows the
 * playlist list. It then resolves the bundle's source (one song, an album, an artist, a playlist,
 * a folder or a shared multi-selection) into pendingSongs and shows a title naming it.
 * addSongsToPlaylists later appends those pending songs to each chosen playlist on the calling
 * thread, skipping songs already in it. The presenter registers on EventBus when built and reloads
 * the playlists on playlist events until detachView unregisters it.
 */
package addtoplaylist;

import app.data.AppLocator;

import android.content.Context;
import android.os.Bundle;

import app.preferences.PlayerPreferences;
import app.util.AppUtils;

import com.talrera.music.mp3.MyApplication;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.listsong.add2list.AddSong2PlaylistActivity;

import app.events.BusEvent;
import app.events.EventType;

import app.base.BasePresenter;

import locale.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.smartplaylist.FavoriteSongsProvider;
import app.smartplaylist.RecentSongsSource;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectPlaylistPresenter extends BasePresenter<SelectPlaylistView> {
    private Context context;
    private GreenDAOHelper dataHelper;
    /**
     * collectSongs fills this list and addSongsToPlaylists reads it; collectSongs only ever
     * appends to it.
     */
    private List<Song> pendingSongs = new ArrayList<>();

    public SelectPlaylistPresenter(Context context) {
        this.context = context;
        dataHelper = AppLocator.getInstance().getGreenDAOHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Pairs with the registration in the constructor, so detachView must be called.
        EventBus.getDefault().unregister(this);
    }

    public void reloadPlaylists() {
        if (getView() != null) {
            // Playlists are read in the saved playlist sort order, and each one's song list is
            // reset before the view receives them.
            List<Playlist> items = dataHelper.getPlaylistList(PlayerPreferences.getPlaylistSortBy(context),
                PlayerPreferences.isPlaylistSortAscending(context), false);
            if (items != null && !items.isEmpty()) {
                for (Playlist p : items) p.resetSongList();
            }
            getView().showPlaylists(items);
        }
    }

    /**
     * @return has items to add or not
     */
    public boolean collectSongs(Bundle bundle) {
        // Returns false before touching the bundle when no view is attached; otherwise the bundle
        // must be non-null.
        if (getView() == null) return false;

        reloadPlaylists();

        StringBuilder strTitle = new StringBuilder();
        strTitle.append(context.getString(R.string.bestplayer_msg_add)).append(" \"");

        // Keys are checked in this order and only the first one present is used. A missing song,
        // playlist or folder, or an empty multi-selection, returns false. An album, artist,
        // playlist or folder that yields no songs still returns true, with nothing added.
        if (bundle.containsKey("SONG_ID")) {
            Song song = dataHelper.getSong(bundle.getLong("SONG_ID"));
            if (song != null) {
                strTitle.append(song.getTitle());
                pendingSongs.add(song);
            } else return false;
        } else if (bundle.containsKey("ALBUM_NAME")) {
            String aName = bundle.getString("ALBUM_NAME");
            strTitle.append(aName);
            List<Song> songs = dataHelper.getSongListInAlbum(aName,
                PlayerPreferences.getAlbumDetailSortBy(context),
                PlayerPreferences.isAlbumDetailSortAscending(context));
            if (songs == null) songs = new ArrayList<>();
            pendingSongs.addAll(songs);
        } else if (bundle.containsKey("ARTIST_NAME")) {
            String name = bundle.getString("ARTIST_NAME");
            strTitle.append(name);
            List<Song> songs = dataHelper.getSongListOfArtist(name,
                PlayerPreferences.getArtistDetailSortBy(context),
                PlayerPreferences.isArtistDetailSortAscending(context));
            if (songs == null) songs = new ArrayList<>();
            pendingSongs.addAll(songs);
        } else if (bundle.containsKey("PLAYLIST_ID")) {
            long pId = bundle.getLong("PLAYLIST_ID");
            List<Song> songs;
            // Negative ids pick built-in song sources instead of a stored playlist, and each one
            // is titled from a string resolved through LocaleHelper's localized context.
            if (pId == -3L) {
                songs = RecentSongsSource.getSongs(context);
                strTitle.append(LocaleHelper.getLocalizedContext(MyApplication.instance).getString(R.string.bestplayer_s_recently_added));
            } else if (pId == -2L) {
                songs = FavoriteSongsProvider.getSongs(context);
                strTitle.append(LocaleHelper.getLocalizedContext(MyApplication.instance).getString(R.string.bestplayer_s_most_played));
            } else if (pId == -1L) {
                songs = AppLocator.getInstance().getGreenDAOHelper().getSongListInHistory(PlayerPreferences.getSongSortBy(context), PlayerPreferences.isSongSortAscending(context));
                strTitle.append(LocaleHelper.getLocalizedContext(MyApplication.instance).getString(R.string.bestplayer_s_recently_played));
            } else {
                Playlist playlist = dataHelper.getPlaylist(pId);
                if (playlist == null) return false;
                strTitle.append(playlist.getShowedPlaylistName());
                // A stored playlist's songs follow that playlist's own sort type and direction.
                songs = AppLocator.getInstance().getGreenDAOHelper().getSongListOfPlaylist(pId, playlist.getSortTypeEnum(), playlist.isSortAsc());
            }
            if (songs == null) songs = new ArrayList<>();
            pendingSongs.addAll(songs);
        } else if (bundle.containsKey("FOLDER_ID")) {
            Folder folder = dataHelper.getFolder(bundle.getLong("FOLDER_ID"));
            if (folder == null) return false;

            strTitle.append(folder.getName());
            List<Song> songs = folder.getSongList();
            if (songs == null) songs = new ArrayList<>();
            pendingSongs.addAll(songs);
        } else if (bundle.containsKey("LIST_SONG")) {
            // Depends on the activity's static selectedSongs having been filled before this runs.
            ArrayList<Song> songs = AddSong2PlaylistActivity.selectedSongs;
            if (songs == null || songs.isEmpty()) return false;
            strTitle.append(context.getString(R.string.bestplayer_info_song_multi));
            pendingSongs.addAll(AddSong2PlaylistActivity.selectedSongs);
        }

        // The title is the add label, then the source name in quotes, then the to-playlist label,
        // trimmed. For a song titled Hello it reads: add label "Hello" to-playlist label.
        strTitle.append("\" ").append(context.getString(R.string.bestplayer_lbl_to_playlist));
        getView().showTitle(strTitle.toString().trim());
        return true;
    }

    public void createPlaylist(String playlistName) {
        Playlist playlist = new Playlist();// create new playlist
        playlist.setPlaylistName(playlistName);
        // The created and modified times both take the current clock.
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        dataHelper.savePlayList(playlist, true);
    }

    public boolean playlistExists(String str) {
        Playlist playlist = dataHelper.getPlaylistByName(str);
        return playlist != null;
    }

    public void addSongsToPlaylists(List<Long> ids) {
        // An empty selection only shows a toast.
        if (ids.isEmpty()) {
            AppUtils.showToastResource(context, R.string.bestplayer_msg_add_at_least_one_playlist);
            return;
        }
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (long pId : ids) {
            int maxPos = AppLocator.getInstance().getGreenDAOHelper().getMaxPosOfPlaylist(pId);
            // Each playlist is numbered from its own current maximum, and a position is used only
            // for songs not already in it. With a maximum of 9 and pending songs a, b and c, where
            // b is already present, a gets 10 and c gets 11.
            int pos = maxPos + 1;
            for (Song song : pendingSongs) {
                if (!AppLocator.getInstance().getGreenDAOHelper().isExistSongInPlayList(song.getId(), pId)) {
                    final JoinSongWithPlayList join = new JoinSongWithPlayList();
                    join.setPlaylistId(pId);
                    join.setSongId(song.getId());
                    join.setPos(pos);
                    joins.add(join);
                    pos++;
                }
            }
        }

        // The playlists are marked modified and the joins saved only when at least one join was
        // built. The view is still told the add finished even when every song was already present.
        if (joins.size() > 0) {
            for (Long playlistId : ids) AppLocator.getInstance().getGreenDAOHelper().updatePlaylistModify(playlistId, false);
            AppLocator.getInstance().getGreenDAOHelper().saveJoins(joins);
        }
        if (getView() != null) getView().onPlaylistsAdded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Both a changed playlist and a changed playlist list refresh the shown playlists on the
        // main thread.
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            reloadPlaylists();
        } else if (event.getType() == EventType.PLAYLIST_CHANGED) {
            reloadPlaylists();
        }
    }
}
