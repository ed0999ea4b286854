/*
 * Drives StartActivity's Artists tab through TabsDriver over a library with Ana Ray, Ben Cole and
 * Cara Lin, where Ana Ray has "Afternoon Rain" and "Morning Light". Each test starts the activity,
 * shows the tab and reads row texts by view id, waiting with TabsDriver.await after a click until
 * the rows it expects appear. The tests cover sorting by track count, opening and playing an
 * artist, and a sort made on a second artist carrying over when back shows the first.
 */
package com.talrera.music.mp3.player.artist;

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

/** The Artists tab: its list, sorting it and opening an artist to play their songs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArtistFragmentTest {

    private static List<String> artists(View tab) {
        return TabsDriver.texts(tab, R.id.bestplayer_tv_item_artist_name);
    }

    @Test
    public void sortingByTrackCountPutsTheArtistWithMostSongsLast() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.ARTISTS, ArtistFragment.class);
        // Artists start sorted by name.
        assertEquals(Arrays.asList("Ana Ray", "Ben Cole", "Cara Lin"), artists(tab));

        TabsDriver.click(tab.findViewById(R.id.bestplayer_btn_sort_list));
        // Sorting by track count, ascending by default, puts Ana Ray, with two songs, in third
        // place.
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_rb_no_of_tracks_artist));
        TabsDriver.await(() -> artists(tab).get(2).equals("Ana Ray"));

        assertEquals("Ana Ray", artists(tab).get(2));
    }

    @Test
    public void anOpenedArtistListsAndPlaysTheirSongs() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.ARTISTS, ArtistFragment.class);
        TabsDriver.clickText(tab, "Ana Ray");
        TabsDriver.await(() -> TabsDriver.fragment(activity, ArtistDetailsFragment.class) != null
                && TabsDriver.withText(tab, "Morning Light") != null);
        View details = TabsDriver.fragment(activity, ArtistDetailsFragment.class).getView();
        assertEquals("Ana Ray", TabsDriver.texts(details, R.id.bestplayer_tv_artist_detail_title).get(0));
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light"),
                TabsDriver.texts(details, R.id.bestplayer_tv_item_song_title));

        // Tapping the first song still queues both of the artist's songs in their listed order.
        TabsDriver.play(details, "Afternoon Rain");
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light"), TabsDriver.queueTitles());
    }

    /**
     * A second artist opened over the first (a keyboard's focus reaches the rows under the details) and sorted:
     * back shows the first one again, in the new order.
     */
    @Test
    public void anArtistShownAgainByBackTakesTheNewSortOrder() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.ARTISTS, ArtistFragment.class);
        TabsDriver.clickText(tab, "Ana Ray");
        TabsDriver.await(() -> TabsDriver.withText(tab, "Morning Light") != null);
        // Ben Cole is opened over Ana Ray's details; the wait below ends when Ana Ray's songs are
        // gone.
        TabsDriver.clickText(tab, "Ben Cole");
        TabsDriver.await(() -> TabsDriver.withText(tab, "Morning Light") == null);
        TabsDriver.click(TabsDriver.fragment(activity, ArtistDetailsFragment.class).getView()
                .findViewById(R.id.bestplayer_btn_sort_list));
        // Turning ascending off is the only change, so Ana Ray's songs should come back reversed:
        // Morning Light, then Afternoon Rain.
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_chk_ascending));

        activity.onBackPressed();
        List<String> sorted = Arrays.asList("Morning Light", "Afternoon Rain");
        TabsDriver.await(() -> sorted.equals(TabsDriver.texts(tab, R.id.bestplayer_tv_item_song_title)));
        assertEquals(sorted, TabsDriver.texts(TabsDriver.fragment(activity, ArtistDetailsFragment.class).getView(),
                R.id.bestplayer_tv_item_song_title));
    }
}
