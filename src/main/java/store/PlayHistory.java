package store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * How often each song was played, kept per MediaStore id (Song.cursorId). A play counts once more
 * than half the song has been heard.
 */
public class PlayHistory {

    private static PlayHistory instance;
    private final SharedPreferences preferences;

    private PlayHistory(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("play_history", Context.MODE_PRIVATE);
    }

    public static synchronized PlayHistory getInstance(Context context) {
        if (instance == null) {
            instance = new PlayHistory(context);
        }
        return instance;
    }

    public synchronized void increasePlayCount(int songCursorId) {
        String key = String.valueOf(songCursorId);
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }

    /**
     * The cursor ids of the most played songs, most played first, at most limit of them.
     */
    public synchronized List<Long> getTopCursorIds(int limit) {
        List<Map.Entry<String, ?>> entries = new ArrayList<>(preferences.getAll().entrySet());
        Collections.sort(entries, (lhs, rhs) -> Integer.compare((Integer) rhs.getValue(), (Integer) lhs.getValue()));

        List<Long> ids = new ArrayList<>();
        for (Map.Entry<String, ?> entry : entries) {
            if (ids.size() >= limit) {
                break;
            }
            ids.add(Long.parseLong(entry.getKey()));
        }
        return ids;
    }
}
