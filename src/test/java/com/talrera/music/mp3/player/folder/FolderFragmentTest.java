/*
 * Exercises the Folders tab of the start activity through TabsDriver: the folder list, a folder's
 * details with playback, and the file browser. Each test starts the activity, shows the tab,
 * clicks rows by their visible text and waits with TabsDriver.await until asynchronous loading has
 * filled the lists. Expected titles and folder names are those of the music folder that TestHost
 * provides.
 */
package com.talrera.music.mp3.player.folder;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Folders tab: its list, opening a folder to play its songs, and the file browser (AudioFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderFragmentTest {

    /**
     * Song titles currently shown under the given view, read from the song-title text views.
     */
    private static List<String> songs(View view) {
        return TabsDriver.texts(view, R.id.bestplayer_tv_item_song_title);
    }

    @Test
    public void anOpenedFolderListsAndPlaysItsSongs() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.FOLDERS, FolderFragment.class);
        // The tab lists the two folders, Music and its sub-folder rock.
        assertEquals(Arrays.asList("Music", "rock"), TabsDriver.texts(tab, R.id.bestplayer_tv_item_folder_title));

        TabsDriver.clickText(tab, "Music");
        // The wait is on the tab's view, which also holds the details rows once they load; the
        // test then reads the details fragment's own view.
        TabsDriver.await(() -> TabsDriver.fragment(activity, FolderDetailsFragment.class) != null
                && songs(tab).size() == 3);
        View details = TabsDriver.fragment(activity, FolderDetailsFragment.class).getView();
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light", "River Song"), songs(details));

        TabsDriver.play(details, "River Song");
        // Playing one song queues the whole folder in the shown order, not just the song clicked.
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light", "River Song"), TabsDriver.queueTitles());
    }

    @Test
    public void theFileBrowserWalksIntoASubFolderAndBackUp() throws Exception {
        StartActivity activity = TabsDriver.start();
        View toggle = TabsDriver.showTab(activity, TabsDriver.FOLDERS, FolderFragment.class)
                .findViewById(R.id.bestplayer_btn_show_root);
        long now = SystemClock.uptimeMillis();
        // The root toggle is driven by a raw touch down and up at (1,1) instead of performClick.
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        TabsDriver.await(() -> TabsDriver.fragment(activity, AudioFragment.class) != null
                && TabsDriver.withText(TabsDriver.fragment(activity, AudioFragment.class).getView(), "Music") != null);
        View browser = TabsDriver.fragment(activity, AudioFragment.class).getView();

        TabsDriver.clickText(browser, "Music");
        TabsDriver.await(() -> TabsDriver.withText(browser, "rock") != null);
        // At the Music level the browser shows the three songs directly in it and the rock folder
        // beside them.
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light", "River Song"), songs(browser));
        TabsDriver.clickText(browser, "rock");
        TabsDriver.await(() -> songs(browser).size() == 1);
        assertEquals(Collections.singletonList("Night Drive"), songs(browser));
        // The path line shows the full path of the folder entered.
        assertEquals(new java.io.File(TestHost.musicFolder(), "rock").getPath(),
                TabsDriver.texts(browser, R.id.bestplayer_tv_current_path).get(0));

        TabsDriver.click(browser.findViewById(R.id.bestplayer_iv_back));
        TabsDriver.await(() -> songs(browser).size() == 3);
        // Back returns to Music, where rock is again the only folder entry.
        assertEquals(Collections.singletonList("rock"), TabsDriver.texts(browser, R.id.bestplayer_item_name_folder));
    }

    /**
     * A second folder opened over the first (a keyboard's focus reaches the rows under the details) and sorted:
     * back shows the first one again, in the new order.
     */
    @Test
    public void aFolderShownAgainByBackTakesTheNewSortOrder() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.FOLDERS, FolderFragment.class);
        TabsDriver.clickText(tab, "Music");
        TabsDriver.await(() -> TabsDriver.withText(tab, "Morning Light") != null);
        TabsDriver.clickText(tab, "rock");
        // Morning Light disappears once the rock folder's details replace Music's.
        TabsDriver.await(() -> TabsDriver.withText(tab, "Morning Light") == null);
        TabsDriver.click(TabsDriver.fragment(activity, FolderDetailsFragment.class).getView()
                .findViewById(R.id.bestplayer_btn_sort_list));
        // The order the test then expects is titles from Z to A, so this click turns ascending
        // order off.
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_chk_ascending));

        activity.onBackPressed();
        List<String> sorted = Arrays.asList("River Song", "Morning Light", "Afternoon Rain");
        // Waits on the tab's view before the details view is checked, since the reshown list
        // refreshes asynchronously.
        TabsDriver.await(() -> sorted.equals(TabsDriver.texts(tab, R.id.bestplayer_tv_item_song_title)));
        assertEquals(sorted, TabsDriver.texts(TabsDriver.fragment(activity, FolderDetailsFragment.class).getView(),
                R.id.bestplayer_tv_item_song_title));
    }
}
