/*
 * View side of FolderSongsPresenter, which shows a folder's songs with a change flag and also
 * handles song actions.
 */
package app.ui.browse;

import com.talrera.music.mp3.object.playeritem.Song;

import app.base.BaseView;
import songlist.SongActionListener;

import java.util.List;

public interface SongListView extends BaseView, SongActionListener {
    void showSongs(String fodlerPath, List<Song> songs, boolean changed);
}
