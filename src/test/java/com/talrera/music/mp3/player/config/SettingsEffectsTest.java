/*
 * Turns settings on from the settings tab and checks each effect where the app uses it. Fade-in,
 * shake to skip and remembered position are checked through the playing service, shadowed media
 * players and a shadow accelerometer. The sleep timer is checked by moving the main looper's
 * clock. Album layout and language are checked through the album list and a newly created
 * StartActivity. The helpers settings and play switch tabs through TabsDriver; play also delivers
 * queued service intents and waits for playback.
 */
package com.talrera.music.mp3.player.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.album.AlbumFragment;
import com.talrera.music.mp3.player.song.SongsFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.player.ui.SetTimerDialogFragment;
import com.talrera.music.mp3.service.PlayerServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Settings job: each setting the settings screen shows is saved and takes effect where the app reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsEffectsTest {
    /**
     * JUnit builds a new instance for each test, so this holds the default locale as it was before
     * that test; the After method puts it back.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    @Test
    public void fadeShakeAndRememberPositionActOnPlayback() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer made from here on has its shadow collected, so the volume of whichever
        // one is started can be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = Shadows.shadowOf(sensors);
        // The accelerometer is added before the app starts, so the shake setting has a sensor to
        // register with.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        StartActivity activity = TabsDriver.start();
        View settings = settings(activity);

        // Clicking each of these rows turns its setting on; the fade, shake and resume checks
        // below need all three to be on.
        TabsDriver.click(settings.findViewById(R.id.bestplayer_ll_settings_fade_volume));
        TabsDriver.click(settings.findViewById(R.id.bestplayer_ll_settings_shake_change_song));
        TabsDriver.click(settings.findViewById(R.id.rl_item_remember_pos));
        play(activity, "Night Drive");
        // Starts at 1, full volume, so if no player reached STARTED the assertion below fails; if
        // several did, the last one in the list wins.
        float volume = 1;
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                volume = player.getLeftVolume();
            }
        }
        // Fails for any left volume of 0.5 or more, for example a player that started at 1.0.
        assertTrue("fades in from silence: " + volume, volume < 0.5f);

        // The service stores the position on its ticks: a second past 5 s leaves room for the last tick.
        TestHost.settleUntil(() -> TestHost.service.getPosition() >= 6000, 10);
        // The same reading of 30 on the x axis is sent three times, each time to every registered
        // listener.
        for (int i = 0; i < 3; i++) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{30f, 0f, 0f}).build());
        }
        // After the shake, the service should move on to "River Song".
        TestHost.settleUntil(() -> "River Song".equals(PlayerServiceManager.getCurrentSong().getTitle()), 3);
        assertEquals("River Song", PlayerServiceManager.getCurrentSong().getTitle());

        play(activity, "Night Drive");
        // Replaying the first title checks the remembered position: anything from 5000 passes,
        // which is below the 6000 reached before the shake.
        assertTrue("resumes where it was left", TestHost.service.getPosition() >= 5000);
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItEnds() throws Exception {
        StartActivity activity = TabsDriver.start();
        View settings = settings(activity);
        play(activity, "Morning Light");
        TestHost.service.toggleRepeatMode();

        TabsDriver.click(settings.findViewById(R.id.bestplayer_ll_settings_sleep_time));
        // The sleep-time row opens SetTimerDialogFragment; choosing its 10 button gives the timer
        // that the nine-minute and one-minute steps below add up to.
        TabsDriver.click(TabsDriver.fragment(activity, SetTimerDialogFragment.class)
                .getDialog().findViewById(R.id.bestplayer_rb_10));
        // Moves the main looper's clock nine minutes, one short of the timer, so playback must
        // still be running.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        // Repeat-all keeps the songs coming; a change of song takes a moment.
        TestHost.settleUntil(() -> TestHost.service.isPlaying(), 5);
        assertTrue(TestHost.service.isPlaying());
        // One more minute reaches ten, after which the service should no longer be playing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestHost.settleUntil(() -> !TestHost.service.isPlaying(), 3);
        assertFalse(TestHost.service.isPlaying());
    }

    @Test
    public void albumViewAndLanguageChangeTheScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartActivity activity = TabsDriver.start();
        RecyclerView albums = TabsDriver.showTab(activity, TabsDriver.ALBUMS, AlbumFragment.class).findViewById(R.id.bestplayer_rv_albums);
        // The layout kind is read before the toggle and compared after it, so the test passes
        // whichever layout is the default. Because the same RecyclerView reference is read again,
        // the toggle must change that list's layout manager in place.
        boolean grid = albums.getLayoutManager() instanceof GridLayoutManager;
        TabsDriver.click(settings(activity).findViewById(R.id.bestplayer_ll_settings_album_view_type));
        assertEquals(!grid, albums.getLayoutManager() instanceof GridLayoutManager);

        // The country look-up finds no SIM and no network here (its address is a closed local port), so the list
        // comes as for "US".
        String countryUrl = System.setProperty("bestplayer.country_url", "http://127.0.0.1:9/pep/gcc");
        // The property holds only during the language click; the finally block restores the
        // earlier value, or clears it if there was none, so later tests never see it.
        try {
            TabsDriver.click(settings(activity).findViewById(R.id.bestplayer_ll_settings_language));
            TestHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 10);
        } finally {
            if (countryUrl == null) {
                System.clearProperty("bestplayer.country_url");
            } else {
                System.setProperty("bestplayer.country_url", countryUrl);
            }
        }
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<String> names = new ArrayList<>();
        languages.getItems().forEach(name -> names.add(name.toString()));
        // Only the first three entries are fixed here; "Français" is then looked up by name in the
        // full list.
        assertEquals(Arrays.asList("Automatic", "English", "Deutsch"), names.subList(0, 3));
        List<Activity> started = new ArrayList<>();
        // Registered just before confirming, so the list holds only activities created from here
        // on, starting with the one the language change brings up.
        app.registerActivityLifecycleCallbacks(new ActivityCreated(started));
        languages.setSelectedIndex(names.indexOf("Français"));
        languages.getActionButton(DialogAction.POSITIVE).performClick();
        TestHost.settleUntil(() -> !started.isEmpty(), 5);

        // The first activity created after confirming is taken as the new StartActivity; the cast
        // fails if another kind came first.
        StartActivity restarted = (StartActivity) started.get(0);
        // A condition that is never true lets queued work run for the whole limit, so the new
        // activity's screens are ready.
        TestHost.settleUntil(() -> false, 3);
        TextView language = settings(restarted).findViewById(R.id.bestplayer_tv_settings_language);
        assertEquals("Language - français", language.getText().toString());
    }

    /** The settings tab's screen. */
    private static View settings(StartActivity activity) throws Exception {
        // Each call shows the settings tab again and returns its root view, so callers get the
        // current screen after a tab switch or a new activity.
        return TabsDriver.showTab(activity, TabsDriver.SETTINGS, ConfigFragment.class);
    }

    private static void play(StartActivity activity, String title) throws Exception {
        TabsDriver.clickText(TabsDriver.showTab(activity, TabsDriver.SONGS, SongsFragment.class), title);
        // Robolectric records started services instead of running them, so the intents queued by
        // the click are delivered here before waiting for playback.
        TestHost.deliverServiceIntents(RuntimeEnvironment.getApplication());
        TestHost.settleUntil(() -> TestHost.service.isPlaying(), 5);
    }

    /** Collects the activities the app creates. */
    private static class ActivityCreated implements Application.ActivityLifecycleCallbacks {
        /**
         * This is the test's own list, which the test reads while it waits.
         */
        private final List<Activity> created;

        ActivityCreated(List<Activity> created) {
            this.created = created;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            // Only creation is recorded; every other callback does nothing.
            created.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
