/*
 * Two click callbacks for a file list, each passing the clicked View, its FileInfo and its list
 * position.
 */
package app.ui.browse;

import android.view.View;

import com.talrera.music.mp3.object.playeritem.FileInfo;

public interface FileClickListener {
    void onFileItemClicked(View itemView, FileInfo audioFile, int position);

    void onFileClicked(View clickedView, FileInfo audioFile, int position);
}
