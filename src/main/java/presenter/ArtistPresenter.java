/*
 * Presents the artist tab. load builds the sorted list with MusicListBuilder on an io thread and
 * delivers it on the main thread. The unfiltered result is kept in artists, so search filters it
 * in memory. query stores the last search text, and deliverArtists reapplies it to every new list,
 * so a reload during a search keeps showing only matches. BusEvents reload the list or redraw a
 * single row after an artist's cover changed.
 */
package presenter;

import android.content.Context;

import app.base.BasePresenter;
import app.contextmenu.MusicListBuilder;
import app.events.BusEvent;
import app.events.EventType;

import com.talrera.music.mp3.object.playeritem.Artist;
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
 * Builds the sorted artist list on an io thread and filters it by artist name. It reloads on sort
 * and song changes until detachView unregisters it.
 */
public class ArtistPresenter extends BasePresenter<ArtistView> {
    private Context context;
    /**
     * The latest unfiltered list. It stays empty until the first load is delivered, so an earlier
     * search shows nothing.
     */
    private List<Artist> artists = new ArrayList<>();
    /**
     * An empty string means no active search.
     */
    private String query = "";

    public ArtistPresenter(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    public void load(final boolean cache) {
        Observable.<List<Artist>>create(emitter -> {
                    emitter.onNext(MusicListBuilder.getSortedArtists(context));
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> deliverArtists(list, cache), e -> DebugLog.loge(e.getMessage()));
    }

    private void deliverArtists(List<Artist> list, boolean cache) {
        artists = list;
        // While a search is active the new list is filtered again.
        if (query.isEmpty()) {
            if (getView() != null) {
                getView().showArtists(artists, cache);
            }
        } else {
            search(query);
        }
    }

    public void search(String text) {
        // The text is saved even when no view is attached, so the next delivered list is filtered
        // by it.
        query = text == null ? "" : text;
        if (getView() == null) {
            return;
        }
        String keyword = query.toLowerCase();
        List<Artist> filtered = new ArrayList<>();
        for (Artist artist : artists) {
            // String.valueOf yields the text "null" for a missing artist name, so the string calls
            // below always have a value.
            String name = String.valueOf(artist.getArtistName());
            // Only the keyword is lowercased, not accent-stripped; it is matched against both the
            // stripped and the raw name, and either hit keeps the artist.
            if (UtilsLib.removeAccents(name).toLowerCase().contains(keyword)
                    || name.toLowerCase().contains(keyword)) {
                filtered.add(artist);
            }
        }
        // Search results always go out with cache false.
        getView().showArtists(filtered, false);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // A sort change reloads with cache false; a changed or deleted song reloads with cache
        // true.
        if (event.getType() == EventType.ARTIST_SORT) {
            load(false);
        } else if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
            load(true);
        } else if (event.getType() == EventType.COVER_ARTIST_CHANGED) {
            if (getView() != null && event.getArtistName() != null) {
                getView().refreshArtistItem(event.getArtistName());
            }
        }
    }
}
