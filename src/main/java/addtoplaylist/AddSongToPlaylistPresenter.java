/*
 * Lets the user pick songs that are not yet in one playlist and append them to its end.
 * readArguments loads the playlist from the bundle, shows its title and calls reloadSongs.
 * reloadSongs reads every song in the add-song sort order on an io thread, drops those already in
 * the playlist, and hands the result to setSongs on the main thread. Search text goes through
 * submitQuery into a debounced subject, and each query that passes is stored in query and filters
 * the cached songs list in the background. addSongs writes the join rows and tells the view when
 * it is done.
 */
package addtoplaylist;

import app.data.AppLocator;

import android.content.Context;
import android.os.Bundle;

import app.preferences.PlayerPreferences;
import app.util.AppUtils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.events.BusEvent;
import app.events.EventType;

import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddSongToPlaylistPresenter extends BasePresenter<AddSongView> {
    private GreenDAOHelper dataHelper;
    private Context context;
    private long playlistId;
    private Playlist playlist;
    /**
     * Unfiltered candidates from the last load, which searches filter. A query typed before the
     * first load finishes finds nothing, and setSongs runs it again once the songs arrive.
     */
    private List<Song> songs;
    private PublishSubject<String> querySubject;
    /**
     * Last debounced query; while it is empty, the full list is shown.
     */
    private String query = "";

    public AddSongToPlaylistPresenter(Context context) {
        this.context = context;
        setupSearch();

        dataHelper = AppLocator.getInstance().getGreenDAOHelper();
        // Registered here and unregistered in detachView, so detachView must always be called.
        EventBus.getDefault().register(this);
    }

    private void loadSongsNotInPlaylist(ObservableEmitter<List<Song>> emitter) {
        playlist.resetSongList();
        List<Song> filteredSongs = new ArrayList<>();
        List<Song> itemsInPlaylist = playlist.getSongList();
        List<Song> allSong = dataHelper.getSongList(PlayerPreferences.getAddSongSortBy(context),
            PlayerPreferences.isAddSongPlaylistSortAscending(context));

        if (itemsInPlaylist == null || itemsInPlaylist.isEmpty()) {
            // A missing or empty playlist song list means every song is a candidate.
            filteredSongs.addAll(allSong);
        } else if (allSong != null && !allSong.isEmpty()) {
            //add if item not in playlist
            for (Song song : allSong) {
                // contains compares with Song.equals, so a song is kept only when no playlist
                // entry equals it.
                if (!itemsInPlaylist.contains(song)) filteredSongs.add(song);
            }
        }

        emitter.onNext(filteredSongs);
        emitter.onComplete();
    }

    private void setSongs(List<Song> songs) {
        this.songs = songs;
        // While a query is active, the new list is filtered again rather than shown whole.
        if (query.isEmpty()) {
            if (getView() != null) getView().showSongs(this.songs);
        } else {
            //call search function to re-filter
            searchSongs(query);
        }
    }

    private void saveSongsToPlaylist(List<Song> songs, ObservableEmitter<Boolean> emitter) {
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        int maxPos = AppLocator.getInstance().getGreenDAOHelper().getMaxPosOfPlaylist(playlistId);
        // Songs are appended after the current last position: with a maximum of 4 and three songs,
        // they get 5, 6 and 7. There is no duplicate check here because the candidates were
        // already filtered against the playlist.
        int pos = maxPos + 1;
        for (Song s : songs) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlistId);
            join.setSongId(s.getId());
            join.setPos(pos);
            joins.add(join);
            pos++;
        }

        // The joins are saved without firing the save event, and then the playlist is marked
        // modified.
        AppLocator.getInstance().getGreenDAOHelper().saveJoinsWithoutFireEvent(joins);
        AppLocator.getInstance().getGreenDAOHelper().updatePlaylistModify(playlistId, true);

        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onSongsSaved(Boolean discard) {
        if (getView() != null) getView().onSongsAdded();
    }

    private static void onAddError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    public void addSongs(List<Song> songs) {
        // An empty selection only shows a toast and saves nothing.
        if (songs.isEmpty()) {
            AppUtils.showToastResource(context, R.string.bestplayer_msg_add_at_least_one_song);
            return;
        }

        Observable.<Boolean>create(emitter -> saveSongsToPlaylist(songs, emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onSongsSaved, AddSongToPlaylistPresenter::onAddError);
    }

    private void filterSongs(String query, ObservableEmitter<List<Song>> emitter) {
        // With no cached songs, nothing is emitted and the stream does not complete, so the view
        // keeps what it already shows.
        if (songs == null || songs.isEmpty()) return;
        List<Song> filtered = new ArrayList<>();
        for (Song song : songs) {
            // Matching is a case-insensitive substring test against both the
            // UtilsLib.removeAccents title and the raw title. The query itself is only
            // lower-cased, so a query with accents can match only through the raw title.
            if (UtilsLib.removeAccents(song.getTitle()).toLowerCase().contains(query.toLowerCase()) ||
                song.getTitle().toLowerCase().contains(query.toLowerCase())) {
                filtered.add(song);
            }
        }
        // Does not emit once the subscription is disposed.
        if (!emitter.isDisposed()) {
            emitter.onNext(filtered);
        }
    }

    private void showFilteredSongs(String query, List<Song> filtered) {
        // Results for a query that is no longer the latest are dropped, so a slow earlier search
        // cannot overwrite a newer one.
        if (getView() != null && query.equals(this.query)) {
            getView().showSongs(filtered);
        }
    }

    private void onFilterError(String query, Throwable e) {
        DebugLog.loge(e.getMessage());
        try {
            if (getView() != null && query.equals(this.query)) {
                // On failure, the current query shows an empty list, and any exception thrown by
                // the view is logged rather than rethrown.
                getView().showSongs(new ArrayList<>());
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void searchSongs(String query) {
        Observable.<List<Song>>create(emitter -> filterSongs(query, emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(filtered -> showFilteredSongs(query, filtered),
                error -> onFilterError(query, error));
    }

    private static void onSearchError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private void setupSearch() {
        querySubject = PublishSubject.create();
        // A query passes only after it stays unchanged for 300 ms. Typing "r", "ro" and "rock"
        // within that time triggers a single search for "rock".
        querySubject
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onSearchQuery, AddSongToPlaylistPresenter::onSearchError);
    }

    private void onSearchQuery(String query) {
        // The query is stored before searching so that showFilteredSongs can recognise these
        // results as current.
        this.query = query;
        searchSongs(query);
    }

    private static void onLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    /**
     * Needs the playlist loaded by readArguments(...)
     */
    public void reloadSongs() {
        // Nothing loads when no view is attached.
        if (getView() != null) {
            Observable.<List<Song>>create(emitter -> loadSongsNotInPlaylist(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> setSongs(songs), AddSongToPlaylistPresenter::onLoadError);
        }
    }

    public void readArguments(Bundle bundle) {
        // Without a PLAYLIST_ID key, nothing loads and playlist stays unset, yet reloadSongs
        // depends on it.
        if (bundle == null) return;
        if (bundle.containsKey("PLAYLIST_ID")) {
            playlistId = bundle.getLong("PLAYLIST_ID");
            playlist = dataHelper.getPlaylist(playlistId);
            showPlaylistTitle(playlist);

            reloadSongs();
        }
    }

    private void showPlaylistTitle(Playlist playlist) {
        if (playlist == null || getView() == null) return;

        String title = context.getString(R.string.bestplayer_mi_add_to_playlist);
        String pName = playlist.getShowedPlaylistName();
        // The title is the localized label followed by the playlist's shown name in double quotes.
        title = title + " \"" + pName + "\"";

        getView().showTitle(title);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Completing and clearing the subject ends the search stream, so submitQuery must not be
        // called after this.
        querySubject.onComplete();
        querySubject = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // A change to the add-song sort setting triggers a reload so the list follows the new
        // order.
        if (event.getType() == EventType.ADD_SONG2PLAYLIST_SORT) {
            reloadSongs();
        }
    }

    public void submitQuery(String query) {
        querySubject.onNext(query);
    }
}
