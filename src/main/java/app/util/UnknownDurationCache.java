/*
 * Stores the song file's last-modified time in a private SharedPreferences file and later compares
 * it, to tell whether the file changed since it was recorded. Despite the duration names,
 * cacheDuration writes a file timestamp and isDurationCached checks against it.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrera.music.mp3.object.playeritem.Song;

import java.io.File;

// Remembers, per song id, the file's last-modified time.
public class UnknownDurationCache {
    public static long getDuration(Context context, long durationId) {
        // The key is the id as a string, and a missing key yields 0. Example: id 42 reads key
        // "42".
        return getPrefs(context).getLong(durationId + "", 0);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("unknow_dur_mgr", Context.MODE_PRIVATE);
    }

    public static boolean isDurationCached(Context context, Song song) {
        try {
            // getData is used as the file path; any exception, such as from a null path, makes the
            // method return false.
            long lastModifiedOfFile = new File(song.getData()).lastModified();
            long lastModifiedInCache = getDuration(context, song.getId());
            return lastModifiedOfFile == lastModifiedInCache;
        } catch (Exception e) {
            return false;
        }
    }

    public static void putDuration(Context context, long durationId, long duration) {
        getPrefs(context).edit().putLong(durationId + "", duration).apply();
    }

    public static void cacheDuration(Context context, Song song) {
        try {
            File file = new File(song.getData());
            long lastModifiedOfFile = file.lastModified();
            // Overwrites any earlier value for the id; if an exception is thrown, nothing is
            // stored.
            putDuration(context, song.getId(), lastModifiedOfFile);
        } catch (Exception ignored) {
        }
    }
}
