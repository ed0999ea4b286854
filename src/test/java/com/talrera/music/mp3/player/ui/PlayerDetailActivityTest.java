/*
 * Checks PlayerDetailActivity after openPlayer has started the app, played the first song of the
 * Songs tab and opened the screen through the intent the player bar records. The tests press the
 * screen's controls, then poll TestHost.service, PlayerServiceManager and the views with
 * TestHost.settleUntil, since each change lands after the click. The queue tests turn the pager to
 * page 0 and read PlayingListFragment's RecyclerView, where marked finds the row flagged as
 * playing. Other tests cover embedded art added by addArt against the default cover, and the sleep
 * timer's preset, cancel and custom minute.
 */
package com.talrera.music.mp3.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.preferences.PlayerPreferences;

/** The player screen: opened from the player bar, its controls, queue page, cover and sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDetailActivityTest {

    @Test
    public void opensFromTheBarOnThePlayingSongAndItsControlsDrivePlayback() throws Exception {
        PlayerDetailActivity player = openPlayer(false);
        TextView title = player.findViewById(R.id.bestplayer_tv_song_title);
        List<String> queue = TabsDriver.queueTitles();
        // openPlayer played the first Songs title, which is also the first queue entry.
        assertEquals(queue.get(0), title.getText().toString());

        // The first tap pauses and the second resumes; the service state and the button icon are
        // both checked each time.
        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_play));
        assertTrue(TestHost.settleUntil(() -> !TestHost.service.isPlaying()
                && TabsDriver.icon(player, R.id.bestplayer_ib_play) == R.drawable.ic_play_max, 10));
        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_play));
        assertTrue(TestHost.settleUntil(() -> TestHost.service.isPlaying()
                && TabsDriver.icon(player, R.id.bestplayer_ib_play) == R.drawable.ic_pause_max, 10));

        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_next));
        assertTrue(TestHost.settleUntil(() -> queue.get(1).contentEquals(title.getText()), 10));
        SeekBar progress = player.findViewById(R.id.bestplayer_sb_progress);
        // Calls the listener directly with fromUser true, as a drag to 50 would; the test expects
        // that to mean half the song.
        Shadows.shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 50, true);
        // For example, with a 30000 ms song, half is 15000, and the position must settle at or
        // past it and stay below 17000.
        int half = TestHost.service.getDuration() / 2;
        assertTrue(TestHost.settleUntil(() -> TestHost.service.getPosition() >= half, 10));
        assertTrue(TestHost.service.getPosition() < half + 2000);
        // The back-ten-seconds button must bring the position under two seconds.
        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_pre_10s));
        assertTrue(TestHost.settleUntil(() -> TestHost.service.getPosition() < 2000, 10));
        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_prev));
        assertTrue(TestHost.settleUntil(() -> queue.get(0).contentEquals(title.getText()), 10));

        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_shuffle));
        // One tap from the start state must give shuffle mode 1 and its selected icon; one repeat
        // tap gives mode 1 with the repeat-all icon.
        assertTrue(TestHost.settleUntil(() -> TestHost.service.getShuffleMode() == 1
                && TabsDriver.icon(player, R.id.bestplayer_ib_shuffle) == R.drawable.ic_shuffter_sel, 10));
        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_repeat));
        assertTrue(TestHost.settleUntil(() -> TestHost.service.getRepeatMode() == 1
                && TabsDriver.icon(player, R.id.bestplayer_ib_repeat) == R.drawable.ic_repeat_all, 10));
    }

    @Test
    public void queuePageListsTheSongsAndATapPlaysOne() throws Exception {
        PlayerDetailActivity player = openPlayer(false);
        ViewPager pager = player.findViewById(R.id.bestplayer_pager_player);
        // Page 0 is the queue page; false skips the animation, and the never-true wait below just
        // lets a bound of 1 pass.
        pager.setCurrentItem(0, false);
        TestHost.settleUntil(() -> false, 1);
        // The save-queue button shows on this page.
        assertEquals(View.VISIBLE, player.findViewById(R.id.bestplayer_ib_save_queue).getVisibility());
        View page = TabsDriver.fragment(player, PlayingListFragment.class).getView();
        List<String> queue = TabsDriver.queueTitles();
        List<String> shown = TabsDriver.texts(page, R.id.bestplayer_tv_item_song_title);
        // The adapter holds the whole queue, while shown has only the rows laid out, so shown is
        // compared with the same-length start of the queue.
        assertEquals(queue.size(), ((RecyclerView) page).getAdapter().getItemCount());
        assertEquals(queue.subList(0, shown.size()), shown);

        // The list is at its top, so child 2 is queue position 2.
        TabsDriver.click(((RecyclerView) page).getChildAt(2));
        assertTrue(TestHost.settleUntil(() -> PlayerServiceManager.getQueuePosition() == 2
                && TestHost.service.isPlaying() && queue.get(2).equals(marked((RecyclerView) page)), 10));
    }

    @Test
    public void queueRowDraggedByItsHandleChangesWhatPlaysNext() throws Exception {
        PlayerDetailActivity player = openPlayer(false);
        ((ViewPager) player.findViewById(R.id.bestplayer_pager_player)).setCurrentItem(0, false);
        TestHost.settleUntil(() -> false, 1);
        RecyclerView list = (RecyclerView) TabsDriver.fragment(player, PlayingListFragment.class).getView();
        List<String> moved = new ArrayList<>(TabsDriver.queueTitles());
        // Moves the third title into second place: A, B, C, D becomes A, C, B, D.
        moved.add(1, moved.remove(2));

        // A finger put down on the third row's handle and moved up past the second row's top.
        View row = list.getChildAt(2);
        View handle = row.findViewById(R.id.bestplayer_iv_item_drag);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Events sent to the list use its own coordinates, so the handle's window position is
        // offset by the list's and aimed at the handle's centre.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six moves of 0.2 row heights each reach 1.2 rows up. The main looper is idled after each
        // move so the drag can follow before the next one.
        for (int step = 1; step <= 6; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x,
                    y - row.getHeight() * 0.2f * step, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y - row.getHeight() * 1.2f, 0));
        TestHost.settleUntil(() -> false, 1);

        // The queue takes the new order, the first song stays marked as playing, and next then
        // plays the moved song.
        assertEquals(moved, TabsDriver.queueTitles());
        assertEquals(moved.get(0), marked(list));
        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_next));
        assertTrue(TestHost.settleUntil(() -> moved.get(1).equals(PlayerServiceManager.getCurrentSong().getTitle()), 10));
    }

    @Test
    public void coverShowsTheEmbeddedArtOrThePlaceholder() throws Exception {
        // The first song gets embedded art while it plays, before the player screen opens.
        PlayerDetailActivity player = openPlayer(true);
        ImageView cover = player.findViewById(R.id.bestplayer_iv_song_avatar);
        int placeholder = R.drawable.ic_img_song_default_big;
        // The first song's cover must come from its embedded art, not the default resource; the
        // next song has none and falls back to it.
        assertTrue(TestHost.settleUntil(() -> cover.getDrawable() != null
                && Shadows.shadowOf(cover.getDrawable()).getCreatedFromResId() != placeholder, 10));
        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_next));
        assertTrue(TestHost.settleUntil(() -> cover.getDrawable() != null
                && Shadows.shadowOf(cover.getDrawable()).getCreatedFromResId() == placeholder, 10));
    }

    @Test
    public void sleepTimerIsSetAndCancelled() throws Exception {
        PlayerDetailActivity player = openPlayer(false);
        // Repeat is switched on first, so the queue keeps playing until the custom timer stops it.
        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_repeat));
        TabsDriver.click(player.findViewById(R.id.bestplayer_ib_player_timer));
        SetTimerDialogFragment timer = TabsDriver.fragment(player, SetTimerDialogFragment.class);
        View dialog = timer.getDialog().getWindow().getDecorView();
        TabsDriver.click(dialog.findViewById(R.id.bestplayer_rb_15));
        // The stored value is the timer's end time in milliseconds, so a 15-minute choice leaves
        // between 14 and 15 minutes.
        long left = PlayerPreferences.getTimerSong(player) - System.currentTimeMillis();
        assertTrue(left > 14 * 60000 && left <= 15 * 60000);
        // The label counts down from the end time: a few seconds after the tap it shows 14:5x.
        assertTrue(((TextView) dialog.findViewById(R.id.bestplayer_tv_timer)).getText().toString().matches("(?s).*14:5\\d.*"));

        SwitchCompat custom = dialog.findViewById(R.id.bestplayer_sw_duration);
        // Switching custom mode on and off clears the timer to 0.
        custom.setChecked(true);
        custom.setChecked(false);
        assertEquals(0, PlayerPreferences.getTimerSong(player));

        // A custom minute, dragged on the bar, stops the music while the queue repeats.
        custom.setChecked(true);
        SeekBar minutes = dialog.findViewById(R.id.bestplayer_sb_timer);
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(minutes).getOnSeekBarChangeListener();
        // The start and stop tracking calls around setProgress act as a user drag to one minute.
        drag.onStartTrackingTouch(minutes);
        minutes.setProgress(1);
        drag.onStopTrackingTouch(minutes);
        // Each of the 62 rounds idles the main looper for one second of simulated time and sleeps
        // 25 ms of real time. lastPlaying keeps the offset of the last round in which the service
        // still played. The assertion means it still played at 55 s and had stopped by the first
        // round at or past 60 s.
        long set = SystemClock.uptimeMillis();
        long lastPlaying = 0;
        for (int i = 0; i < 62; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Gives work off the main looper real time to run between the simulated seconds.
            Thread.sleep(25);
            lastPlaying = TestHost.service.isPlaying() ? SystemClock.uptimeMillis() - set : lastPlaying;
        }
        assertTrue(lastPlaying >= 55000 && lastPlaying < 60000);
        assertFalse(TestHost.service.isPlaying());
    }

    /** Starts the app, plays the first song of the Songs tab and opens the player screen from the player bar. */
    private static PlayerDetailActivity openPlayer(boolean withArt) throws Exception {
        StartActivity start = TabsDriver.start();
        View root = start.getWindow().getDecorView();
        TabsDriver.clickText(root, TabsDriver.texts(root, R.id.bestplayer_tv_item_song_title).get(0));
        TestHost.deliverServiceIntents(RuntimeEnvironment.getApplication());
        assertTrue(TestHost.settleUntil(() -> TestHost.service.isPlaying(), 10));
        if (withArt) {
            // The art is written after playback starts and before the player screen opens.
            addArt(new File(PlayerServiceManager.getCurrentSong().getData()));
        }
        TabsDriver.click(start.findViewById(R.id.bestplayer_rl_home_player_container));
        // The bar's click is recorded, not launched, so the screen is built from that intent after
        // its target is checked.
        Intent intent = Shadows.shadowOf(start).getNextStartedActivity();
        assertEquals(PlayerDetailActivity.class.getName(), intent.getComponent().getClassName());
        PlayerDetailActivity player = Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
        TextView title = player.findViewById(R.id.bestplayer_tv_song_title);
        ViewPager pager = player.findViewById(R.id.bestplayer_pager_player);
        // The screen opens on pager page 1, showing the playing song's title.
        assertTrue(TestHost.settleUntil(() -> pager.getCurrentItem() == 1
                && PlayerServiceManager.getCurrentSong().getTitle().contentEquals(title.getText()), 10));
        return player;
    }

    /** Embeds a small PNG as the song's cover picture. */
    private static void addArt(File song) throws Exception {
        // An 8 by 8 blank bitmap compressed to PNG bytes for the artwork.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Artwork art = ArtworkFactory.getNew();
        art.setBinaryData(png.toByteArray());
        art.setMimeType("image/png");
        // jaudiotagger reads the file's tag, sets the artwork field, and commit writes it back
        // into the song file.
        AudioFile audio = AudioFileIO.read(song);
        audio.getTag().setField(art);
        audio.commit();
    }

    /** The title of the queue row shown as playing. */
    private static String marked(RecyclerView list) {
        // Only rows currently laid out are scanned; if none shows the visualization icon, the
        // result is null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.bestplayer_iv_item_song_visualization).getVisibility() == View.VISIBLE) {
                return ((TextView) row.findViewById(R.id.bestplayer_tv_item_song_title)).getText().toString();
            }
        }
        return null;
    }
}
