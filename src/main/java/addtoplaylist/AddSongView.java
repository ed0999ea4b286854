/*
 * Callbacks the add-song presenter uses to show the title, the candidate songs and completion.
 */
package addtoplaylist;

import com.talrera.music.mp3.object.playeritem.Song;

import app.base.BaseView;

import java.util.List;

public interface AddSongView extends BaseView{
    void showTitle(String title);
    void onSongsAdded();
    void showSongs(List<Song> songs);
}
