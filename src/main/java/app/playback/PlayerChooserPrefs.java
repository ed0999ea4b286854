/*
 * Remembers, per source string, which sources should load on the ijk player, using a private
 * SharedPreferences file. A stored 2 means ijk, and a missing key defaults to 1 (the system
 * player), matching DualPlayer's playerType numbering.
 */
package app.playback;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerChooserPrefs {
    private SharedPreferences prefs;

    public PlayerChooserPrefs(Context c) {
        prefs = c.getSharedPreferences("default_player_chooser", Context.MODE_PRIVATE);
    }

    public void clearChoice(String url) {
        prefs.edit().remove(url).apply();
    }

    public void markChosen(String url) {
        prefs.edit().putInt(url, 2).apply();
    }

    public boolean isChosen(String url) {
        return prefs.getInt(url, 1) == 2;
    }
}
