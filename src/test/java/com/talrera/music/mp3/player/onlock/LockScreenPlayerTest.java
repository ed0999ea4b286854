/*
 * Checks the lock-screen player option of the settings tab. With the option on and a song playing,
 * a screen-on broadcast starts the lock-screen service. That service adds a player window whose
 * controls act on the player service. With the overlay permission denied, the option stays off and
 * nothing is started. The service is built by hand from the start request the app sent, and its
 * window is taken from the shadow window manager.
 */
package com.talrera.music.mp3.player.onlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.config.ConfigFragment;
import com.talrera.music.mp3.player.song.SongsFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Lock-screen player job: with the setting on, the screen broadcasts bring up the player over the lock screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenPlayerTest {

    @Test
    public void screenOnWhilePlayingShowsTheSongAndItsControlsAct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartActivity activity = TabsDriver.start();
        // Overlay drawing is granted first, so turning the setting on needs no permission request,
        // unlike the denied case below.
        ShadowSettings.setCanDrawOverlays(true);
        TabsDriver.click(TabsDriver.showTab(activity, TabsDriver.SETTINGS, ConfigFragment.class)
                .findViewById(R.id.bestplayer_ll_settings_play_in_lockscreen));
        TabsDriver.clickText(TabsDriver.showTab(activity, TabsDriver.SONGS, SongsFragment.class), "Morning Light");
        TestHost.deliverServiceIntents(app);
        TestHost.settleUntil(() -> TestHost.service.isPlaying(), 5);

        // The receiver keeps the player away while the screen is off and brings it up when the screen comes on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestHost.settleUntil(() -> false, 1);
        // nextLockService drains the pending start requests, so the screen-on check below sees
        // only requests made after this point.
        assertNull(nextLockService(app));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestHost.settleUntil(() -> false, 1);
        Intent started = nextLockService(app);
        assertNotNull(started);

        ServiceController<PlayMusicOnLockScreenService> lock = Robolectric.buildService(
                PlayMusicOnLockScreenService.class, started).create().startCommand(0, 1);
        TestHost.settleUntil(() -> false, 2);
        ShadowWindowManagerImpl windowManager = Shadow.extract(lock.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        // The player is taken as the last window added through the service's window manager.
        View screen = windows.get(windows.size() - 1);
        TextView title = screen.findViewById(R.id.bestplayer_tv_song_title);
        assertEquals("Morning Light", title.getText().toString());

        TabsDriver.click(screen.findViewById(R.id.bestplayer_iv_next));
        // Next moves playback from Morning Light to Night Drive, and the window's title follows.
        TestHost.settleUntil(() -> "Night Drive".contentEquals(title.getText()), 3);
        assertEquals("Night Drive", PlayerServiceManager.getCurrentSong().getTitle());
        assertEquals("Night Drive", title.getText().toString());
        // While a song is playing, the play button pauses it.
        TabsDriver.click(screen.findViewById(R.id.bestplayer_iv_play));
        TestHost.settleUntil(() -> !TestHost.service.isPlaying(), 3);
        assertFalse(TestHost.service.isPlaying());

        TabsDriver.click(screen.findViewById(R.id.bestplayer_fr_lock_screen));
        // Tapping the frame stops the lock service itself and opens the start activity.
        assertTrue(Shadows.shadowOf(lock.get()).isStoppedBySelf());
        assertEquals(StartActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedOverlayPermissionLeavesTheLockScreenOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartActivity activity = TabsDriver.start();
        View settings = TabsDriver.showTab(activity, TabsDriver.SETTINGS, ConfigFragment.class);
        TabsDriver.click(settings.findViewById(R.id.bestplayer_ll_settings_play_in_lockscreen));
        // Without the overlay permission, flipping the setting sends the user to the system's
        // overlay-permission screen for a result.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A canceled result leaves the switch off.
        assertFalse(((SwitchCompat) settings.findViewById(R.id.bestplayer_tg_play_lockscreen)).isChecked());

        TabsDriver.clickText(TabsDriver.showTab(activity, TabsDriver.SONGS, SongsFragment.class), "Morning Light");
        TestHost.deliverServiceIntents(app);
        TestHost.settleUntil(() -> TestHost.service.isPlaying(), 5);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestHost.settleUntil(() -> false, 1);
        // Screen-on with the option off starts no lock service.
        assertNull(nextLockService(app));
    }

    /**
     * Returns the first pending start request for the lock-screen service. Requests for other
     * services that come before it are taken off the queue and lost, and null is returned once the
     * queue is empty.
     */
    private static Intent nextLockService(Application app) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (PlayMusicOnLockScreenService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
