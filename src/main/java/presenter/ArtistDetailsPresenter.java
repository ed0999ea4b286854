/*
 * Presents the songs of one artist. loadSongs records the artist, runs the GreenDAOHelper query on
 * an io thread with the sort field and direction taken from PlayerPreferences at call time, and
 * passes the result to the attached view on the main thread. The EventBus registration made in the
 * constructor lets BusEvents reload the recorded artist. detachView removes both the view and the
 * registration.
 */
package presenter;

import android.content.Context;

import app.base.BasePresenter;
import app.data.AppLocator;
import app.events.BusEvent;
import app.events.EventType;
import app.preferences.PlayerPreferences;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.utility.DebugLog;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads an artist's songs in the artist-details sort order on an io thread, and reloads the last
 * artist on sort and song changes until detachView unregisters it.
 */
public class ArtistDetailsPresenter extends BasePresenter<ArtistDetailsView> {
    private Context context;
    private GreenDAOHelper dbHelper;
    private Artist artist;

    public ArtistDetailsPresenter(Context context) {
        this.context = context;
        this.dbHelper = AppLocator.getInstance().getGreenDAOHelper();
        EventBus.getDefault().register(this);
    }

    public void loadSongs(final Artist artist, final boolean cache) {
        // Recorded before the query starts, so an event arriving during this load reloads the same
        // artist.
        this.artist = artist;
        Observable.<List<Song>>create(emitter -> {
                    emitter.onNext(dbHelper.getSongListOfArtist(artist.getArtistName(),
                            PlayerPreferences.getArtistDetailSortBy(context),
                            PlayerPreferences.isArtistDetailSortAscending(context)));
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> deliverSongs(songs, cache), e -> DebugLog.loge(e.getMessage()));
    }

    private void deliverSongs(List<Song> songs, boolean cache) {
        // A view that detached while the io query ran gets nothing; the list is discarded.
        if (getView() != null) {
            getView().showSongs(songs, cache);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Before the first loadSongs call there is no artist, so events are ignored.
        if (artist == null) {
            return;
        }
        // A sort change passes cache false to the view; a song-list change or deletion passes
        // cache true.
        if (event.getType() == EventType.ARTIST_DETAIL_SORT) {
            loadSongs(artist, false);
        } else if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
            loadSongs(artist, true);
        }
    }
}
