package common;

import com.talrera.music.mp3.object.playeritem.Folder;

import app.base.BaseView;

import java.util.List;

/**
 * View of the exclude-list FolderPresenter: the folders whose songs are hidden.
 */
public interface FolderListView extends BaseView {
    void onFoldersLoaded(List<Folder> folders);

    void onFoldersShown();
}
