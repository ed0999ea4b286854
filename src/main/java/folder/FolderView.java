package folder;

import com.talrera.music.mp3.object.playeritem.Folder;

import app.base.BaseView;

import java.util.List;

/**
 * View of the include-list FolderPresenter: the folders whose songs are shown.
 */
public interface FolderView extends BaseView {
    void showFolders(List<Folder> folderList);

    void onFoldersHidden();
}
