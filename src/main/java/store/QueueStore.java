/*
 * Persists the playing queue and the original queue in the "queue_store" shared preferences, each
 * as a JSON array of song cursor ids, and rebuilds them by matching those ids against every song
 * row of the database. saveQueues writes both arrays in one edit; getPlayingQueue and
 * getOriginalQueue each go through readQueue, which returns the songs in saved order. Ids with no
 * matching row are dropped, so a rebuilt queue can be shorter than the one saved. All public
 * methods are synchronized on the one shared instance.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrera.music.mp3.object.playeritem.Song;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.data.AppLocator;

/**
 * Keeps the playing queue and the original (unshuffled) queue across restarts. Each queue is
 * stored as a JSON array of the songs' MediaStore ids and read back as the songs of the
 * database; songs no longer there are left out.
 */
public class QueueStore {

    /**
     * Keys of the two arrays inside the "queue_store" preferences file.
     */
    private static final String PLAYING_QUEUE = "playing_queue";
    private static final String ORIGINAL_QUEUE = "original_queue";

    private static QueueStore instance;
    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Only the application context is kept, so the long-lived singleton holds no activity.
     */
    private QueueStore(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("queue_store", Context.MODE_PRIVATE);
    }

    public static synchronized QueueStore getInstance(Context context) {
        if (instance == null) {
            instance = new QueueStore(context);
        }
        return instance;
    }

    /**
     * Both keys go in one editor, so they are applied together; apply writes to disk in the
     * background.
     */
    public synchronized void saveQueues(ArrayList<Song> playingQueue, ArrayList<Song> originalQueue) {
        preferences.edit()
                .putString(PLAYING_QUEUE, toJson(playingQueue))
                .putString(ORIGINAL_QUEUE, toJson(originalQueue))
                .apply();
    }

    /**
     * Never null; empty when nothing was saved.
     */
    public synchronized ArrayList<Song> getPlayingQueue() {
        return readQueue(PLAYING_QUEUE);
    }

    /**
     * Never null; empty when nothing was saved.
     */
    public synchronized ArrayList<Song> getOriginalQueue() {
        return readQueue(ORIGINAL_QUEUE);
    }

    /**
     * Only cursor ids are stored, e.g. songs with cursor ids 7 and 3 become "[7,3]".
     */
    private static String toJson(List<Song> queue) {
        JSONArray jsonArray = new JSONArray();
        for (Song song : queue) {
            jsonArray.put(song.cursorId);
        }
        return jsonArray.toString();
    }

    private ArrayList<Song> readQueue(String key) {
        ArrayList<Song> queue = new ArrayList<>();
        try {
            // A key that was never saved reads as "[]", which gives an empty list.
            JSONArray jsonArray = new JSONArray(preferences.getString(key, "[]"));
            // Returning here skips loading the whole song table when nothing was saved.
            if (jsonArray.length() == 0) {
                return queue;
            }

            AppLocator locator = AppLocator.getInstance();
            // The locator is initialised with the application context before its database helper
            // is used.
            locator.init(context);
            // Cursor id to song; if two rows share a cursor id, the later row wins.
            HashMap<Integer, Song> songs = new HashMap<>();
            for (Song song : locator.getGreenDAOHelper().getAllSongInTable()) {
                songs.put(song.cursorId, song);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // Missing ids are skipped: saved [7,3,9] with no row for 3 gives the songs for 7
                // and 9, in that order.
                Song song = songs.get(jsonArray.getInt(i));
                if (song != null) {
                    queue.add(song);
                }
            }
        } catch (JSONException e) {
            // A malformed array is logged, and the songs collected before the failure are still
            // returned.
            DebugLog.loge(e);
        }
        return queue;
    }
}
