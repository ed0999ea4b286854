/*
 * Two click callbacks for a folder list: one receives only the Folder, and the other also receives
 * the View and position.
 */
package app.ui.browse;

import android.view.View;

import com.talrera.music.mp3.object.playeritem.Folder;

public interface FolderClickListener {
    void onFolderClicked(Folder folder);

    void onFolderItemClicked(View view, Folder folder, int position);
}
