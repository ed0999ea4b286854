/*
 * View side of FileListPresenter, which receives a folder path with the files listed in it.
 */
package app.ui.browse;

import com.talrera.music.mp3.object.playeritem.FileInfo;

import app.base.BaseView;

import java.util.List;

public interface FileListView extends BaseView {
    void showFiles(String folder, List<FileInfo> music_files);
}
