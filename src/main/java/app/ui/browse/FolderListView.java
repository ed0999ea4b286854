/*
 * View side of FolderListPresenter, which shows folders with a refresh flag and also handles
 * folder clicks.
 */
package app.ui.browse;

import com.talrera.music.mp3.object.playeritem.Folder;

import app.base.BaseView;

import java.util.List;

public interface FolderListView extends BaseView, FolderClickListener {
    void showFolders(List<Folder> folders, boolean refresh);
}
