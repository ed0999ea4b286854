package songlist;

import com.talrera.music.mp3.object.playeritem.Song;

import app.base.BaseView;

import java.util.List;

/**
 * View of SongListPresenter: the song tab.
 */
public interface SongListCallback extends BaseView, SongActionListener {
    /**
     * force is false for loads started by a sort change or a search.
     */
    void onSongsLoaded(List<Song> songs, boolean force);
}
