package folder;

import com.talrera.music.mp3.object.playeritem.Folder;

/**
 * What a row of FolderSelectAdapter reports: its hide/show button and its info button.
 */
public interface FolderSelectListener {
    void onFolderSelected(int pos, Folder folder);

    void onShowSongs(int pos, Folder folder);
}
