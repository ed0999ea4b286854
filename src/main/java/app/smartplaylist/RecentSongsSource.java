package app.smartplaylist;

import android.content.Context;

import com.talrera.music.mp3.object.playeritem.Song;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.AppLocator;

/**
 * The built-in "Recently added" list (playlist id -3): songs added in the last four weeks, newest
 * first.
 */
public class RecentSongsSource {

    private static final long PERIOD_SECONDS = TimeUnit.DAYS.toSeconds(28);

    /**
     * Never null. Song.dateModified holds MediaStore's DATE_ADDED, in seconds.
     */
    public static List<Song> getSongs(Context context) {
        long cutoff = System.currentTimeMillis() / 1000 - PERIOD_SECONDS;
        return AppLocator.getInstance().getGreenDAOHelper().getLastAddedSongList(cutoff);
    }
}
