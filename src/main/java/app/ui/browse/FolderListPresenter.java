/*
 * Builds the list of folders that hold songs and shows it in a FolderListView. When a view is
 * attached, loadFolders runs queryFolders on the io scheduler. queryFolders reads every folder and
 * a folder-id-to-songs map from the database and keeps only matching folders. deliverFolders then
 * passes the result to the view on the main thread. Folder and song-list events from EventBus
 * reload the list; the subscription is registered in the constructor and unregistered in
 * detachView.
 */
package app.ui.browse;

import app.data.AppLocator;

import android.content.Context;

import app.preferences.PlayerPreferences;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.Song;

import app.events.BusEvent;
import app.events.EventType;

import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FolderListPresenter extends BasePresenter<FolderListView> {
    private GreenDAOHelper dbHelper;
    private Context context;
    public FolderListPresenter(Context context) {
        this.dbHelper = AppLocator.getInstance().getGreenDAOHelper();
        this.context = context;
        EventBus.getDefault().register(this);
    }

    private void queryFolders(final ObservableEmitter emitter) {
        List<Folder> folders = dbHelper.getFoldersList();
        HashMap<Long, ArrayList<Song>> map = dbHelper.getFolderSongFromSongTable();

        List<Folder> showedFolders = new ArrayList<Folder>();
        //check to filter folders below duration
        if (PlayerPreferences.isHideSongOn(context) && PlayerPreferences
                .getDurationHideSong(context) > 0) {
            long durationFilter = PlayerPreferences.getDurationHideSong(context);
            for (final Folder folder : folders) {
                List<Song> songs = map.get(folder.getId());
                // Folders with no entry in the map are skipped, as in the unfiltered branch.
                if (songs == null) {
                    continue;
                }
                for (final Song song : songs) {
                    if (song.getDuration() > durationFilter) {
                        showedFolders.add(folder);
                        break;
                    }
                }
            }
        } else {
            for (final Folder folder : folders) {
                // Without the filter, any folder present in the map is kept, even if its song list
                // is empty.
                if (map.containsKey(folder.getId())) {
                    showedFolders.add(folder);
                }
            }
        }
        emitter.onNext(showedFolders);
        emitter.onComplete();
    }


    private void deliverFolders(boolean refresh, List
            list) {
        if (getView() != null) {
            getView().showFolders(list, refresh);
        }
    }
    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadFolders(final boolean refresh) {
        // Nothing loads while no view is attached, so a reload event arriving then has no effect.
        if (getView() != null) {
            Observable
                    .<List>create(this::queryFolders)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> deliverFolders(refresh, list));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Only FOLDER_SORT passes refresh=false; list and content changes pass true.
        if (event.getType() == EventType.FOLDER_LIST_CHANGED) {
            loadFolders(true);
        } else if (event.getType() == EventType.FOLDER_SORT) {
            loadFolders(false);
        } else if (event.getType() == EventType.FOLDER_CHANGED ||
                        event.getType() == EventType.SONG_LIST_CHANGED) {
            loadFolders(true);
        }
    }
}
