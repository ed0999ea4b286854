/*
 * Presents the album tab. loadAlbums builds the sorted list through MusicListBuilder on an io
 * thread and delivers it on the main thread. The full list is kept in albums, so a search filters
 * it without reloading. query holds the last search text and is reapplied to each new list, so a
 * reload during a search still shows only matches. BusEvents trigger a reload, a single row redraw
 * after a cover change, or a switch between grid and list read from PlayerPreferences.
 */
package presenter;

import android.content.Context;

import app.base.BasePresenter;
import app.contextmenu.MusicListBuilder;
import app.events.BusEvent;
import app.events.EventType;
import app.preferences.PlayerPreferences;

import com.talrera.music.mp3.object.playeritem.Album;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Builds the sorted album list on an io thread and filters it by album name. It reloads on sort
 * and song changes until detachView unregisters it.
 */
public class AlbumPresenter extends BasePresenter<AlbumView> {
    private Context context;
    /**
     * The last unfiltered list. It is empty until the first load arrives, so a search made before
     * then matches nothing.
     */
    private List<Album> albums = new ArrayList<>();
    /**
     * An empty string means no search is active. searchAlbums sets it, and deliverAlbums reads it.
     */
    private String query = "";

    public AlbumPresenter(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    public void loadAlbums(final boolean shouldScroll) {
        Observable.<List<Album>>create(emitter -> {
                    emitter.onNext(MusicListBuilder.getSortedAlbums(context));
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> deliverAlbums(list, shouldScroll), e -> DebugLog.loge(e.getMessage()));
    }

    private void deliverAlbums(List<Album> list, boolean shouldScroll) {
        albums = list;
        // While a search is active the new list is filtered again.
        if (query.isEmpty()) {
            if (getView() != null) {
                getView().onAlbumsLoaded(albums, shouldScroll);
            }
        } else {
            searchAlbums(query);
        }
    }

    public void searchAlbums(String text) {
        // The text is stored before the view check, so a search made while detached still filters
        // the next delivered list.
        query = text == null ? "" : text;
        if (getView() == null) {
            return;
        }
        String keyword = query.toLowerCase();
        List<Album> filtered = new ArrayList<>();
        for (Album album : albums) {
            // String.valueOf turns a null album name into the text "null", so the calls below
            // always get a string.
            String name = String.valueOf(album.getAlbumName());
            // The keyword is lowercased but not accent-stripped, so it is checked against both the
            // stripped and the raw lowercased name; either match keeps the album.
            if (UtilsLib.removeAccents(name).toLowerCase().contains(keyword)
                    || name.toLowerCase().contains(keyword)) {
                filtered.add(album);
            }
        }
        // Search results always go out with shouldScroll false.
        getView().onAlbumsLoaded(filtered, false);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        if (event.getType() == EventType.ALBUM_SORT) {
            // A sort change reloads without scrolling; an added, changed or deleted song reloads
            // with shouldScroll true.
            loadAlbums(false);
        } else if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
            loadAlbums(true);
        } else if (event.getType() == EventType.COVER_ALBUM_CHANGED) {
            if (getView() != null && event.getAlbumName() != null) {
                getView().updateAlbum(event.getAlbumName());
            }
        } else if (event.getType() == EventType.GRID_VIEWS) {
            if (getView() != null) {
                getView().setGridMode(PlayerPreferences.isGridAlbum(context));
            }
        }
    }
}
