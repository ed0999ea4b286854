/*
 * Presents the song tab. loadSongs reads every song from GreenDAOHelper on an io thread in the
 * sort order saved in PlayerPreferences, delivers the list on the main thread and keeps it
 * unfiltered in songs. Search text goes through a PublishSubject and reaches applyQuery only after
 * typing pauses. applyQuery filters songs by title and stores the text in query, so each newly
 * loaded list is filtered the same way. BusEvents trigger reloads until detachView completes the
 * subject and unregisters from EventBus.
 */
package songlist;

import android.content.Context;

import app.base.BasePresenter;
import app.data.AppLocator;
import app.events.BusEvent;
import app.events.EventType;
import app.preferences.PlayerPreferences;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Song;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads all songs in the saved sort order on an io thread and filters them by the search text. It
 * reloads on song and sort changes until detachView unregisters it.
 */
public class SongListPresenter extends BasePresenter<SongListCallback> {
    private Context context;
    private GreenDAOHelper dbHelper;
    private List<Song> songs = new ArrayList<>();
    private String query = "";
    /**
     * Carries every search call. Besides deliverSongs, its debounced subscription in the
     * constructor is the only caller of applyQuery.
     */
    private PublishSubject<String> querySubject;

    public SongListPresenter(Context context) {
        this.context = context;
        this.dbHelper = AppLocator.getInstance().getGreenDAOHelper();
        // Only a query left unchanged for 300 ms is applied.
        querySubject = PublishSubject.create();
        querySubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyQuery, e -> DebugLog.loge(e.getMessage()));
        EventBus.getDefault().register(this);
    }

    public void loadSongs(final boolean force) {
        Observable.<List<Song>>create(emitter -> {
                    emitter.onNext(dbHelper.getSongList(PlayerPreferences.getSongSortBy(context),
                            PlayerPreferences.isSongSortAscending(context)));
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> deliverSongs(list, force), e -> DebugLog.loge(e.getMessage()));
    }

    public void refresh() {
        // Loads with force false, the same as a sort-triggered reload.
        loadSongs(false);
    }

    public void search(String keyword) {
        // Only queues the text; query and the view change no sooner than 300 ms later, and only if
        // no newer text came in between.
        querySubject.onNext(keyword == null ? "" : keyword);
    }

    private void deliverSongs(List<Song> list, boolean force) {
        // A null result becomes an empty list, so applyQuery can always loop over songs.
        songs = list == null ? new ArrayList<>() : list;
        // While a search is active the new list is filtered again.
        if (query.isEmpty()) {
            if (getView() != null) {
                getView().onSongsLoaded(songs, force);
            }
        } else {
            applyQuery(query);
        }
    }

    private void applyQuery(String query) {
        // Stored before the view check, so text applied while detached still filters the next
        // delivered list.
        this.query = query;
        if (getView() == null) {
            return;
        }
        // Clearing the search shows the whole stored list again, with force false.
        if (query.isEmpty()) {
            getView().onSongsLoaded(songs, false);
            return;
        }
        String keyword = query.toLowerCase();
        List<Song> filtered = new ArrayList<>();
        for (Song song : songs) {
            // Matches the accent-stripped title or the raw title, both ignoring case.
            if (UtilsLib.removeAccents(song.getTitle()).toLowerCase().contains(keyword)
                    || song.getTitle().toLowerCase().contains(keyword)) {
                filtered.add(song);
            }
        }
        getView().onSongsLoaded(filtered, false);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Once completed, the PublishSubject ignores new values, so later search calls are no
        // longer applied.
        querySubject.onComplete();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Content changes reload with force true, a sort change with force false.
        if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
            // An added, changed or deleted song reloads with force true; a sort change reloads
            // with force false.
            loadSongs(true);
        } else if (event.getType() == EventType.SONG_SORT) {
            loadSongs(false);
        }
    }
}
