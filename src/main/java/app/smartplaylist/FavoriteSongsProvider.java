package app.smartplaylist;

import android.content.Context;

import com.talrera.music.mp3.object.playeritem.Song;

import java.util.List;

import app.data.AppLocator;
import store.PlayHistory;

/**
 * The built-in "Most played" list (playlist id -2): the songs played most often, most played
 * first. Songs whose file is gone are left out.
 */
public class FavoriteSongsProvider {

    private static final int MAX_SONGS = 100;

    /**
     * Never null.
     */
    public static List<Song> getSongs(Context context) {
        List<Long> cursorIds = PlayHistory.getInstance(context).getTopCursorIds(MAX_SONGS);
        return AppLocator.getInstance().getGreenDAOHelper().getSongByListCursoId(cursorIds, true);
    }
}
