/*
 * Loads a folder's contents off the main thread and shows them in a FileListView. loadFiles
 * records the path; queryFiles then lists and name-sorts the entries on the io scheduler;
 * deliverFiles caches the list and passes it to the view on the main thread. The EventBus
 * registration made in the constructor is undone in detachView, and while it is active several
 * list-change events reload the last path. getFiles returns the cached list, or two fixed storage
 * roots when the current path is "/".
 */
package app.ui.browse;

import android.content.Context;

import app.storage.StorageFileUtils;

import com.talrera.music.mp3.object.playeritem.FileInfo;

import app.events.BusEvent;
import app.events.EventType;

import app.base.BasePresenter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FileListPresenter extends BasePresenter<FileListView> {
    private Context context;
    private List<FileInfo> files;
    private String currentPath = null;
    public FileListPresenter(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    private void queryFiles(final String folderPath, final ObservableEmitter
            emitter) {
        List<FileInfo> files = StorageFileUtils.listFolderContents(context, folderPath);

        // If the subscription was disposed during listing, the result is dropped, but onComplete
        // is still called.
        if (!emitter.isDisposed()) {
            if (files.size() > 1) {
                // Sorting is skipped for zero or one entry. The comparator uses a new
                // default-locale Collator on names for each comparison.
                Collections.sort(files, (o1, o2) -> compareByName(o1, o2));
            }
            emitter.onNext(files);
        }
        emitter.onComplete();
    }

    private static int compareByName(FileInfo o1, FileInfo o2) {
        Collator collator = Collator.getInstance();
        return collator.compare(o1.getName(), o2.getName());
    }


    private void deliverFiles(String folderPath, List music_files) {
        this.files = music_files;
        if (getView() != null) {
            getView().showFiles(folderPath, music_files);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void reload() {
        if (getView() != null) {
           // Reloads only while a view is attached. loadFiles itself does nothing for a null
           // currentPath.
           loadFiles(currentPath);
        }
    }

    public void loadFiles(final String folderPath) {
        // The path is recorded even when it is null, so reload and getFiles use the latest
        // request.
        this.currentPath = folderPath;
        if (folderPath != null) {
            Observable
                    .<List>create(emitter -> queryFiles(folderPath, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> deliverFiles(folderPath, list));
        }
    }

    public List<FileInfo> getFiles() {
        // For the root path "/", two entries are returned instead of the cache: external storage
        // and SD card, each using its path for both constructor arguments.
        if (currentPath.equals("/")) {
            return Arrays.asList(new FileInfo(StorageFileUtils.getExternalStoragePath(), StorageFileUtils
                            .getExternalStoragePath()), new FileInfo(StorageFileUtils.getSdCardPath(context), StorageFileUtils
                            .getSdCardPath(context)));
        }
        // Before the first delivery, an empty list is returned rather than null.
        return files == null ? new ArrayList<FileInfo>() : files;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        if (event.getType() == EventType.FOLDER_LIST_CHANGED ||
                event.getType() == EventType.SONG_DELETED ||
                event.getType() == EventType.FOLDER_SORT ||
                event.getType() == EventType.SONG_LIST_CHANGED ||
                event.getType() == EventType.FOLDER_CHANGED) {
            reload();
        }
    }
}
