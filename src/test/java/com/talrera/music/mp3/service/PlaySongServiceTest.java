/*
 * Robolectric tests that drive PlaySongService through PlayerServiceManager's static calls, as the
 * screens do. ServiceHost prepares three 30 s songs, Alpha, Beta and Gamma, in title order, binds
 * the service and waits for its saved queue to be restored. Most tests begin with playAt, which
 * queues the songs and waits until the chosen index plays. Time moves either through
 * TestHost.settleUntil or by idling the main looper directly; inRealTime also sleeps so that
 * clock-driven fades advance. The restore test swaps PlayerServiceManager.service for a new
 * instance, and tearDown destroys whichever one is current.
 */
package com.talrera.music.mp3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.object.playeritem.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.preferences.PlayerPreferences;

/** The playback service driven through PlayerServiceManager, as the screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class PlaySongServiceTest {
    private Application app;
    private PlaySongService service;
    /**
     * In title order: index 0 is Alpha, 1 Beta, 2 Gamma.
     */
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        songs = ServiceHost.start(app);
        // Set when ServiceHost binds the service.
        service = PlayerServiceManager.service;
    }

    @After
    public void tearDown() {
        // Destroys the current service, which the restore test has replaced by then.
        service.onDestroy();
    }

    private void playAt(int index) throws Exception {
        ServiceHost.playAt(songs, index);
    }

    private String current() {
        return PlayerServiceManager.getCurrentSong().title;
    }

    @Test
    public void playsPausesAndResumesTheQueue() throws Exception {
        playAt(0);
        assertEquals("Alpha", current());
        assertEquals(3, PlayerServiceManager.getQueue().size());
        // The condition is never true, so this waits the full 2 s; position must reach at least
        // 1500 ms.
        TestHost.settleUntil(() -> false, 2);
        assertTrue(PlayerServiceManager.getPosition() >= 1500);

        PlayerServiceManager.pause();
        assertTrue(TestHost.settleUntil(() -> !PlayerServiceManager.isPlaying(), 5));
        int pausedAt = PlayerServiceManager.getPosition();
        // A full second passes, and the position must not move while paused.
        TestHost.settleUntil(() -> false, 1);
        assertEquals(pausedAt, PlayerServiceManager.getPosition());

        PlayerServiceManager.play();
        assertTrue(TestHost.settleUntil(PlayerServiceManager::isPlaying, 5));
        assertEquals("Alpha", current());
    }

    @Test
    public void skipsNextAndPreviousAndSeeks() throws Exception {
        playAt(0);
        PlayerServiceManager.playNext();
        assertTrue(TestHost.settleUntil(() -> "Beta".equals(current()) && service.isPlaying(), 10));
        PlayerServiceManager.playNext();
        assertTrue(TestHost.settleUntil(() -> "Gamma".equals(current()) && service.isPlaying(), 10));
        PlayerServiceManager.playPrevious();
        assertTrue(TestHost.settleUntil(() -> "Beta".equals(current()) && service.isPlaying(), 10));

        PlayerServiceManager.seekTo(20000);
        assertTrue(TestHost.settleUntil(() -> PlayerServiceManager.getPosition() >= 20000, 5));
        // 30 s songs give a duration of 30000 ms.
        assertEquals(30000, PlayerServiceManager.getDuration());
    }

    @Test
    public void shuffleKeepsTheCurrentSongFirst() throws Exception {
        playAt(1);
        // Shuffle on is mode 1, with the playing song moved to position 0 of the shuffled queue
        // and all three songs kept.
        PlayerServiceManager.toggleShuffle();
        assertEquals(1, PlayerServiceManager.getShuffleMode());
        assertEquals(0, PlayerServiceManager.getQueuePosition());
        assertEquals("Beta", current());
        assertEquals(3, PlayerServiceManager.getQueue().size());

        // Shuffle off restores title order, so Beta is back at position 1.
        PlayerServiceManager.toggleShuffle();
        assertEquals(0, PlayerServiceManager.getShuffleMode());
        assertEquals(1, PlayerServiceManager.getQueuePosition());
        assertEquals("Beta", current());
    }

    @Test
    public void theLastShuffledSongStaysCurrentWhileTheNextIsPrepared() throws Exception {
        playAt(0);
        PlayerServiceManager.toggleShuffle();
        // One press sets repeat mode 1; endOfTheQueueFollowsTheRepeatMode shows the cycle 0, 1, 2.
        PlayerServiceManager.toggleRepeatMode();
        // The last of the three shuffled songs.
        String last = PlayerServiceManager.getQueue().get(2).title;
        PlayerServiceManager.selectQueueItem(2);
        assertTrue(TestHost.settleUntil(() -> PlayerServiceManager.getQueuePosition() == 2 && service.isPlaying(), 10));
        // Repeat goes round to all again each third press, and the next song is prepared again each time.
        for (int i = 0; i < 9; i++) {
            assertEquals(last, current());
            assertEquals(2, PlayerServiceManager.getQueuePosition());
            PlayerServiceManager.toggleRepeatMode();
            // A full second after each press for the next song to be prepared.
            TestHost.settleUntil(() -> false, 1);
        }
    }

    @Test
    public void shuffleAllStartsAtTheTopOfTheShuffledList() throws Exception {
        // The start song is picked at random: a few rounds, each from an earlier queue at its last song.
        for (int i = 0; i < 5; i++) {
            playAt(2);
            // A copy of the list, in shuffle mode.
            service.playSongs(new ArrayList<>(songs), PlaySongService.SHUFFLE_MODE_SHUFFLE);
            assertTrue(TestHost.settleUntil(service::isPlaying, 5));
            TestHost.settleUntil(() -> false, 1);
            // Whatever song was picked, the shuffled queue plays from position 0.
            assertEquals(0, PlayerServiceManager.getQueuePosition());
            // Sorted, so only the set of songs is checked, not their shuffled order.
            assertEquals(List.of("Alpha", "Beta", "Gamma"), TabsDriver.queueTitles().stream().sorted().toList());
            PlayerServiceManager.toggleShuffle();
        }
    }

    @Test
    public void endOfTheQueueFollowsTheRepeatMode() throws Exception {
        playAt(2);
        assertEquals(0, PlayerServiceManager.getRepeatMode());
        // One second before the end of a 30 s song.
        PlayerServiceManager.seekTo(29000);
        // Mode 0 at the last song: playback stops, position returns to 0 and Gamma stays current.
        assertTrue(TestHost.settleUntil(() -> !service.isPlaying() && service.getPosition() == 0, 5));
        assertEquals("Gamma", current());

        // Mode 1 goes round from the last song to Alpha.
        PlayerServiceManager.toggleRepeatMode();
        assertEquals(1, PlayerServiceManager.getRepeatMode());
        PlayerServiceManager.play();
        assertTrue(TestHost.settleUntil(service::isPlaying, 5));
        PlayerServiceManager.seekTo(29000);
        assertTrue(TestHost.settleUntil(() -> "Alpha".equals(current()) && service.isPlaying(), 5));

        // Mode 2 repeats the same song: position first passes 29000 ms, then restarts below 5000
        // ms with Alpha still current.
        PlayerServiceManager.toggleRepeatMode();
        assertEquals(2, PlayerServiceManager.getRepeatMode());
        PlayerServiceManager.seekTo(29000);
        assertTrue(TestHost.settleUntil(() -> service.getPosition() >= 29000, 5));
        assertTrue(TestHost.settleUntil(() -> service.isPlaying() && service.getPosition() < 5000, 5));
        assertEquals("Alpha", current());
    }

    @Test
    public void notificationShowsTheSongAndItsActionsAct() throws Exception {
        playAt(0);
        ShadowService shadow = Shadows.shadowOf(service);
        assertTrue(TestHost.settleUntil(() -> "Alpha".equals(title(shadow.getLastForegroundNotification())), 5));

        // Action 3 moves to the next song and action 2 pauses, as the asserts that follow check.
        shadow.getLastForegroundNotification().actions[3].actionIntent.send();
        // The PendingIntent queues a service start; deliverServiceIntents hands it to the service.
        TestHost.deliverServiceIntents(app);
        assertTrue(TestHost.settleUntil(() -> "Beta".equals(title(shadow.getLastForegroundNotification()))
                && service.isPlaying(), 5));

        shadow.getLastForegroundNotification().actions[2].actionIntent.send();
        TestHost.deliverServiceIntents(app);
        assertTrue(TestHost.settleUntil(() -> !service.isPlaying(), 5));
        assertEquals("Beta", current());
    }

    private static String title(Notification notification) {
        // A null notification gives null, so the title comparisons above simply fail.
        return notification == null ? null
                : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void mediaButtonTogglesPlay() throws Exception {
        playAt(0);
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The broadcast is handled during the 1 s settle, then the service start it queues is
        // delivered.
        app.sendBroadcast(button);
        TestHost.settleUntil(() -> false, 1);
        TestHost.deliverServiceIntents(app);
        assertTrue(TestHost.settleUntil(() -> !service.isPlaying(), 5));

        // The same key press again resumes playback.
        app.sendBroadcast(button);
        TestHost.settleUntil(() -> false, 1);
        TestHost.deliverServiceIntents(app);
        assertTrue(TestHost.settleUntil(service::isPlaying, 5));
    }

    @Test
    public void mediaPauseKeyPauses() throws Exception {
        playAt(0);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        TestHost.settleUntil(() -> false, 1);
        TestHost.deliverServiceIntents(app);
        assertTrue(TestHost.settleUntil(() -> !service.isPlaying(), 5));
        assertEquals("Alpha", current());
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
        playAt(0);
        // An absolute time, 20 s from now.
        PlayerServiceManager.scheduleSleepTimer(System.currentTimeMillis() + 20000);
        // At 18 s it is still playing; 3 more seconds take it past the deadline to 21 s.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertTrue(service.isPlaying());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestHost.settleUntil(() -> !service.isPlaying(), 5));
        assertEquals("Alpha", current());
    }

    @Test
    public void fadesInAtTheStartAndOutNearTheEnd() throws Exception {
        // Turned on before playing, so the fade-in applies from the start.
        PlayerPreferences.setFadeVolumeOn(app, true);
        playAt(0);
        ShadowMediaPlayer player = Shadows.shadowOf(ServiceHost.playing());
        float start = player.getLeftVolume();
        // Starts below half volume and must rise by more than 0.1 within 3 s.
        assertTrue(start < 0.5f);
        assertTrue(inRealTime(() -> player.getLeftVolume() > start + 0.1f, 3));

        // Six seconds before the end: volume first reaches full, then falls below 0.9 as the end
        // nears.
        PlayerServiceManager.seekTo(24000);
        assertTrue(inRealTime(() -> player.getLeftVolume() == 1f, 3));
        assertTrue(inRealTime(() -> player.getLeftVolume() < 0.9f, 3));
    }

    /** Fades step on a timer in clock time: the main looper is idled as fast as the clock runs. */
    private static boolean inRealTime(BooleanSupplier condition, int seconds) throws InterruptedException {
        // For 3 s this is 30 steps, each advancing both the looper and the real clock by 100 ms,
        // stopping early once the condition holds.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void headsetButtonCountsItsPresses() throws Exception {
        playAt(1);
        // Base time for the key events' timestamps.
        long t = System.currentTimeMillis();
        // Two presses 150 ms apart move from Beta to the next song, Gamma.
        pressHeadset(t, t + 150);
        assertTrue(TestHost.settleUntil(() -> "Gamma".equals(current()) && service.isPlaying(), 5));
        // Three presses 100 ms apart, 5 s later, go back to Beta.
        pressHeadset(t + 5000, t + 5100, t + 5200);
        assertTrue(TestHost.settleUntil(() -> "Beta".equals(current()) && service.isPlaying(), 5));
        // One press on its own pauses.
        pressHeadset(t + 10000);
        assertTrue(TestHost.settleUntil(() -> !service.isPlaying(), 5));
    }

    private void pressHeadset(long... times) throws Exception {
        for (long time : times) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
            // Each press is handled before the next one is sent.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Looper time moves 500 ms past the last press before any queued service start is
        // delivered.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestHost.deliverServiceIntents(app);
    }

    @Test
    public void anUnplayableSongStopsATapButIsSkippedWhenReachedByPlaying() throws Exception {
        // Setting Beta's file as the data source throws this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(1).data), new IOException("damaged"));
        // A tap on Beta, index 1.
        PlayerServiceManager.playQueue(songs, 1, true);
        assertTrue(TestHost.settleUntil(() -> "Beta".equals(current()), 5));
        TestHost.settleUntil(() -> false, 2);
        assertEquals("Beta", current());
        // Beta stays current after 2 s, with -1 as the duration since nothing was prepared.
        assertEquals(-1, PlayerServiceManager.getDuration());

        playAt(0);
        PlayerServiceManager.seekTo(29000);
        // Playing on from Alpha reaches Beta, which fails, so playback goes on to Gamma.
        assertTrue(TestHost.settleUntil(() -> "Gamma".equals(current()) && service.isPlaying(), 10));
    }

    @Test
    public void aNewServiceRestoresTheQueueWhereItStopped() throws Exception {
        playAt(1);
        PlayerServiceManager.seekTo(12000);
        assertTrue(TestHost.settleUntil(() -> service.getPosition() >= 12000, 5));
        PlayerServiceManager.pause();
        assertTrue(TestHost.settleUntil(() -> !service.isPlaying(), 5));
        // Two more seconds pass before the service is destroyed.
        TestHost.settleUntil(() -> false, 2);
        service.onDestroy();

        // Only created, not bound, as a restarted service would be.
        service = Robolectric.buildService(PlaySongService.class).create().get();
        // Points the static calls at the new instance.
        PlayerServiceManager.service = service;
        assertTrue(TestHost.settleUntil(service::isQueueRestored, 5));
        assertEquals("Beta", current());
        assertEquals(3, PlayerServiceManager.getQueue().size());
        PlayerServiceManager.play();
        // Play resumes from the saved position of at least 12000 ms.
        assertTrue(TestHost.settleUntil(() -> service.isPlaying() && service.getPosition() >= 12000, 5));
    }
}
