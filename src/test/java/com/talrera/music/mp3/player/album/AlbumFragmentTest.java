/*
 * Drives StartActivity's Albums tab through TabsDriver over a library with the albums Dawn, Roads
 * and Waters, where Dawn holds "Afternoon Rain" and "Morning Light". Each test starts the
 * activity, shows the tab and reads row texts by view id. After every click it waits with
 * TabsDriver.await for the expected rows before asserting, because the new rows appear only once
 * the click has been handled.
 */
package com.talrera.music.mp3.player.album;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The Albums tab: its list, sorting it and opening an album to play its songs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumFragmentTest {

    /**
     * Album names in on-screen row order.
     */
    private static List<String> albums(View tab) {
        return TabsDriver.texts(tab, R.id.bestplayer_tv_item_album_name);
    }

    @Test
    public void sortingDescendingReversesTheAlbums() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.ALBUMS, AlbumFragment.class);
        assertEquals(Arrays.asList("Dawn", "Roads", "Waters"), albums(tab));

        // The sort button opens a popup; clicking its ascending check turns ascending off, so the
        // default A–Z order flips.
        TabsDriver.click(tab.findViewById(R.id.bestplayer_btn_sort_list));
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_chk_ascending));
        TabsDriver.await(() -> albums(tab).get(0).equals("Waters"));

        assertEquals(Arrays.asList("Waters", "Roads", "Dawn"), albums(tab));
    }

    @Test
    public void anOpenedAlbumListsAndPlaysItsSongs() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.ALBUMS, AlbumFragment.class);
        TabsDriver.clickText(tab, "Dawn");
        // Both conditions are needed: the details fragment must exist and its song rows must be
        // drawn. The rows are looked up under the tab's view, where the details are shown.
        TabsDriver.await(() -> TabsDriver.fragment(activity, AlbumDetailsFragment.class) != null
                && TabsDriver.withText(tab, "Morning Light") != null);
        View details = TabsDriver.fragment(activity, AlbumDetailsFragment.class).getView();
        assertEquals("Dawn", TabsDriver.texts(details, R.id.bestplayer_tv_album_detail_title).get(0));
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light"),
                TabsDriver.texts(details, R.id.bestplayer_tv_item_song_title));

        // Playing one song queues the whole album in its listed order, not only the tapped song.
        TabsDriver.play(details, "Morning Light");
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light"), TabsDriver.queueTitles());
    }

    /**
     * A second album opened over the first (a keyboard's focus reaches the rows under the details) and sorted by title,
     * descending: back shows the first one again, in the new order.
     */
    @Test
    public void anAlbumShownAgainByBackTakesTheNewSortOrder() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.ALBUMS, AlbumFragment.class);
        TabsDriver.clickText(tab, "Dawn");
        TabsDriver.await(() -> TabsDriver.withText(tab, "Morning Light") != null);
        // Roads is opened while Dawn's details are still up; the wait ends once Dawn's songs have
        // left the screen, meaning Roads' details have replaced them.
        TabsDriver.clickText(tab, "Roads");
        TabsDriver.await(() -> TabsDriver.withText(tab, "Morning Light") == null);
        View sort = TabsDriver.fragment(activity, AlbumDetailsFragment.class).getView()
                .findViewById(R.id.bestplayer_btn_sort_list);
        // The popup is opened twice, once to turn ascending off and once to pick the title sort,
        // because each click on a popup item is handled on its own.
        TabsDriver.click(sort);
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_chk_ascending));
        TabsDriver.click(sort);
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_rb_sort_title));

        // Back returns to Dawn, whose songs must now show by title descending, Morning Light
        // before Afternoon Rain.
        activity.onBackPressed();
        List<String> sorted = Arrays.asList("Morning Light", "Afternoon Rain");
        TabsDriver.await(() -> sorted.equals(TabsDriver.texts(tab, R.id.bestplayer_tv_item_song_title)));
        // The fragment found after back must show the new order too, not only some rows under the
        // tab.
        assertEquals(sorted, TabsDriver.texts(TabsDriver.fragment(activity, AlbumDetailsFragment.class).getView(),
                R.id.bestplayer_tv_item_song_title));
    }
}
