/*
 * Presents the songs of one album. loadSongs remembers the album, queries GreenDAOHelper on an io
 * thread with the sort field and direction read from PlayerPreferences at that moment, and hands
 * the list to the attached view on the main thread. The constructor's EventBus registration lets
 * BusEvents reload the remembered album. detachView drops the view and that registration, after
 * which no event reaches this presenter.
 */
package presenter;

import android.content.Context;

import app.base.BasePresenter;
import app.data.AppLocator;
import app.events.BusEvent;
import app.events.EventType;
import app.preferences.PlayerPreferences;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Album;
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
 * Loads an album's songs in the album-details sort order on an io thread, and reloads the last
 * album on sort and song changes until detachView unregisters it.
 */
public class AlbumDetailsPresenter extends BasePresenter<AlbumDetailsView> {
    private Context context;
    private GreenDAOHelper dbHelper;
    private Album album;

    public AlbumDetailsPresenter(Context context) {
        this.context = context;
        this.dbHelper = AppLocator.getInstance().getGreenDAOHelper();
        EventBus.getDefault().register(this);
    }

    public void loadSongs(final Album album, final boolean scroll) {
        // Stored before the query starts, so a bus event arriving while this load still runs
        // reloads the same album.
        this.album = album;
        Observable.<List<Song>>create(emitter -> {
                    emitter.onNext(dbHelper.getSongListInAlbum(album.getAlbumName(),
                            PlayerPreferences.getAlbumDetailSortBy(context),
                            PlayerPreferences.isAlbumDetailSortAscending(context)));
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> deliverSongs(songs, scroll), e -> DebugLog.loge(e.getMessage()));
    }

    private void deliverSongs(List<Song> songs, boolean scroll) {
        // The view may detach while the io query runs; the songs are then dropped.
        if (getView() != null) {
            getView().showSongs(songs, scroll);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Events that come before the first loadSongs call have no album to reload and are
        // ignored.
        if (album == null) {
            return;
        }
        // A sort change reloads with scroll false; an added, changed or deleted song reloads with
        // scroll true.
        if (event.getType() == EventType.ALBUM_DETAIL_SORT) {
            loadSongs(album, false);
        } else if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
            loadSongs(album, true);
        }
    }
}
