/*
 * Loads the songs of one folder, identified by path, and shows them in a SongListView. loadSongs
 * rejects blank paths and records currentPath. It then runs querySongs on the io scheduler to look
 * up the folder and fetch its songs in the stored sort order. deliverSongs, or deliverError on
 * failure, passes the result to the view on the main thread. Song and folder events from EventBus
 * reload currentPath; the subscription is registered in the constructor and unregistered in
 * detachView.
 */
package app.ui.browse;

import app.data.AppLocator;

import android.content.Context;

import app.preferences.PlayerPreferences;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Folder;

import app.events.BusEvent;
import app.events.EventType;

import app.base.BasePresenter;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FolderSongsPresenter extends BasePresenter<SongListView> {

    private GreenDAOHelper dbHelper;
    private String currentPath;
    private Context context;
    public FolderSongsPresenter(Context context) {
        this.context = context;

        this.dbHelper = AppLocator.getInstance().getGreenDAOHelper();
        EventBus.getDefault().register(this);
    }

    private void querySongs(final String folderPath, final ObservableEmitter emitter) {

        Folder folder = dbHelper.getFolderByPath(folderPath);
        if (folder != null) {
            folder.resetSongList();
            // Sort field and direction are read from preferences on every load, so a SONG_SORT
            // event picks up new settings.
            emitter.onNext(dbHelper.getSongListInFolder(folder.getId(), PlayerPreferences
                    .getSongSortBy(context), PlayerPreferences.isSongSortAscending(context)));
        } else {
            // RxJava 2 turns a null onNext into an error, so for an unknown path the view still
            // receives null songs, through deliverError.
            emitter.onNext(null);
        }
        emitter.onComplete();
    }

    private void deliverSongs(final String folderPath, boolean refresh, List
            music_files) {
        if (getView() != null) {
            getView().showSongs(folderPath, music_files, refresh);
        }
    }

    private void deliverError(final String folderPath, boolean refresh, Throwable
            throwable) {
        if (getView() != null) {
            getView().showSongs(folderPath, null, refresh);
        }
    }
    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadSongs(final String folderPath, boolean refresh) {
        // A null or whitespace-only path shows an empty path with null songs and leaves
        // currentPath unchanged. Events arriving before any valid load take this branch.
        if (folderPath == null || folderPath.trim().isEmpty()) {
            if (getView() != null) {
                getView().showSongs("", null, refresh);
            }
            return;
        }
        this.currentPath = folderPath;

        //run in background and the listener deliver on main thread
        Observable
                .<List>create(emitter -> querySongs(folderPath, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> deliverSongs(folderPath, refresh, songs),
                                e -> deliverError(folderPath, refresh, e));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        if (event.getType() == EventType.SONG_DELETED ||
                event.getType() == EventType.FOLDER_CHANGED ||
                        event.getType() == EventType.SONG_LIST_CHANGED) {
            // Only SONG_SORT passes refresh=false; deletions and list changes pass true.
            loadSongs(currentPath, true);
        } else if (event.getType() == EventType.SONG_SORT) {
            loadSongs(currentPath, false);
        }
    }
}
