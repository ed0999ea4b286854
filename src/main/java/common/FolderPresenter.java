/*
 * Presenter of the exclude list: the database read or write runs on the io scheduler and the
 * result comes back on the main thread to the attached FolderListView. Registration on the default
 * EventBus happens in the constructor, so each instance must reach detachView once. A
 * SONG_LIST_CHANGED event leads to loadFolders.
 */
package common;

import android.content.Context;

import app.base.BasePresenter;
import app.data.AppLocator;
import app.events.BusEvent;
import app.events.EventType;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.utility.DebugLog;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Exclude list: loads the folders that have hidden songs and shows folders again by including
 * their songs. It reloads on song changes until detachView unregisters it.
 */
public class FolderPresenter extends BasePresenter<FolderListView> {
    /**
     * Taken from AppLocator and used only inside the emitters, which run on io threads.
     */
    private GreenDAOHelper dbHelper;

    public FolderPresenter(Context context) {
        this.dbHelper = AppLocator.getInstance().getGreenDAOHelper();
        // Registration comes before any view is attached; an event arriving first still queries,
        // and deliverFolders drops the result.
        EventBus.getDefault().register(this);
    }

    public void loadFolders() {
        // A failing query reaches the error callback, which only logs; the view then gets no call
        // at all.
        Observable.<List<Folder>>create(emitter -> {
                    emitter.onNext(dbHelper.getExcludeFolder());
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliverFolders, e -> DebugLog.loge(e.getMessage()));
    }

    private void deliverFolders(List<Folder> folders) {
        // The view may have been detached while the query ran, so the result is then discarded.
        if (getView() != null) {
            getView().onFoldersLoaded(folders);
        }
    }

    public void showFolders(final List<Folder> folders) {
        Observable.<Boolean>create(emitter -> {
                    // Passing false includes these folders' songs again; folder.FolderPresenter
                    // passes true to hide them.
                    dbHelper.excludeFolders(folders, false);
                    // The value carries nothing; it only signals completion to the main-thread
                    // callback.
                    emitter.onNext(true);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    if (getView() != null) {
                        getView().onFoldersShown();
                    }
                }, e -> DebugLog.loge(e.getMessage()));
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posted, and loadFolders moves
     * the query itself to io.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        if (event.getType() == EventType.SONG_LIST_CHANGED) {
            loadFolders();
        }
    }
}
