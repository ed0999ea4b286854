/*
 * Sets a song as the ringtone, first obtaining the system write-settings permission when it is
 * missing. A request stores the song as pending and asks for permission. The answer is handled by
 * onActivityResult with request code 10, called either by the host or by this class's own
 * broadcast receiver, which then unregisters itself.
 */
package app.contextmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;

import app.util.AppUtils;

public class WriteSettingsHelper {

    private final Context context;
    /**
     * Song waiting on the permission answer; null when no request is pending.
     */
    private Song pendingSong;

    public WriteSettingsHelper(Context context) {
        this.context = context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (AppUtils.canWriteSettings(context)) {
                if (pendingSong != null) {
                    AppUtils.setAsRingtone(context, pendingSong);
                }
            } else {
                AppUtils.showToastResource(context, R.string.bestplayer_lbl_alert_write_settings_has_been_denied);
            }
            // Cleared whether or not permission was granted, so a repeated result never sets the
            // ringtone a second time.
            pendingSong = null;
        }
    }

    public void requestWriteSettings(Song song) {
        if (!AppUtils.canWriteSettings(context)) {
            pendingSong = song;
            try {
                context.registerReceiver(writeSettingsReceiver, new IntentFilter("actionwithsonghelper.WRITE.SYSTEM"));
            } catch (Exception ignored) {
            }
            AppUtils.requestWriteSettingsPermission(context);
        } else {
            AppUtils.setAsRingtone(context, song);
        }
    }

    private final BroadcastReceiver writeSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent data) {
            if (data != null) {
                String action = data.getAction();
                if ("actionwithsonghelper.WRITE.SYSTEM".equals(action)) {
                    if (pendingSong != null) {
                        // Routes the broadcast through the same result path with request code 10;
                        // the result code and data are not read there.
                        onActivityResult(10, 0, null);
                    }
                    if (context != null) {
                        try {
                            // Unregistering limits the receiver to one delivery; the catch covers
                            // a receiver that is no longer registered.
                            context.unregisterReceiver(this);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    };
}
