/*
 * Opens the hidden-folders screen from the Settings tab, hides the rock folder, then shows it
 * again. After each step assertLists checks the Songs, Albums and Artists tabs of the
 * still-running StartActivity, and the Folders tab's icon for rock. The expected lists show that
 * rock holds Night Drive, on album Roads by Cara Lin: those three drop out while rock is hidden
 * and return once it is shown.
 */
package com.talrera.music.mp3.player.blacklist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.album.AlbumFragment;
import com.talrera.music.mp3.player.artist.ArtistFragment;
import com.talrera.music.mp3.player.config.ConfigFragment;
import com.talrera.music.mp3.player.folder.FolderFragment;
import com.talrera.music.mp3.player.song.SongsFragment;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Hidden folders job: a folder hidden from the settings leaves the song lists (the Folders tab marks it) and comes back when shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlacklistSongActivityTest {

    @Test
    public void hiddenFolderLeavesTheListsAndComesBackWhenShown() throws Exception {
        StartActivity activity = TabsDriver.start();
        TabsDriver.click(TabsDriver.showTab(activity, TabsDriver.SETTINGS, ConfigFragment.class).findViewById(R.id.bestplayer_ll_settings_exclude_songs));
        // Robolectric only records the started activity, so the test checks the recorded intent
        // and builds BlacklistSongActivity from it.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BlacklistSongActivity.class.getName(), next.getComponent().getClassName());
        BlacklistSongActivity blacklist = Robolectric.buildActivity(BlacklistSongActivity.class, next).setup().get();
        // A condition that is always false makes settleUntil idle the full second, letting the
        // folder lists load.
        TestHost.settleUntil(() -> false, 1);
        View hidden = blacklist.findViewById(R.id.bestplayer_fr_exclude_folder);
        assertEquals(Collections.emptyList(), TabsDriver.texts(hidden, R.id.bestplayer_tv_item_folder_title));

        // The add button opens the list of folders currently shown.
        TabsDriver.click(hidden.findViewById(R.id.bestplayer_fab_add_exclude_folder));
        View shown = blacklist.findViewById(R.id.bestplayer_fr_normal_folder);
        assertEquals(Arrays.asList("Music", "rock"), TabsDriver.texts(shown, R.id.bestplayer_tv_item_folder_title));
        // In the shown list this button hides rock; the wait ends when only Music remains there.
        TabsDriver.click(button(shown, "rock", R.id.bestplayer_btn_show));
        TestHost.settleUntil(() -> TabsDriver.texts(shown, R.id.bestplayer_tv_item_folder_title).size() == 1, 3);
        // Back leaves the add list, and the hidden list must then hold rock.
        blacklist.onBackPressed();
        TestHost.settleUntil(() -> false, 1);
        assertEquals(Arrays.asList("rock"), TabsDriver.texts(hidden, R.id.bestplayer_tv_item_folder_title));
        assertLists(activity, Arrays.asList("Afternoon Rain", "Morning Light", "River Song"),
                Arrays.asList("Dawn", "Waters"), Arrays.asList("Ana Ray", "Ben Cole"), R.drawable.ic_hidden_folder2);

        // The same button id in the hidden list's row brings rock back; the wait ends when that
        // list is empty.
        TabsDriver.click(button(hidden, "rock", R.id.bestplayer_btn_show));
        TestHost.settleUntil(() -> TabsDriver.texts(hidden, R.id.bestplayer_tv_item_folder_title).isEmpty(), 3);
        assertLists(activity, Arrays.asList("Afternoon Rain", "Morning Light", "Night Drive", "River Song"),
                Arrays.asList("Dawn", "Roads", "Waters"), Arrays.asList("Ana Ray", "Ben Cole", "Cara Lin"),
                R.drawable.ic_folder2);
    }

    /** Checks the Songs, Albums and Artists tabs, and the icon the Folders tab gives the rock folder. */
    private static void assertLists(StartActivity activity, List<String> songs, List<String> albums, List<String> artists,
                                    int rockIcon) throws Exception {
        // Only the Songs tab is polled, for up to five seconds, because it must reload after the
        // change; the other tabs are read directly once it matches.
        View songsTab = TabsDriver.showTab(activity, TabsDriver.SONGS, SongsFragment.class);
        TestHost.settleUntil(() -> TabsDriver.texts(songsTab, R.id.bestplayer_tv_item_song_title).equals(songs), 5);
        assertEquals(songs, TabsDriver.texts(songsTab, R.id.bestplayer_tv_item_song_title));
        assertEquals(albums, TabsDriver.texts(TabsDriver.showTab(activity, TabsDriver.ALBUMS, AlbumFragment.class),
                R.id.bestplayer_tv_item_album_name));
        assertEquals(artists, TabsDriver.texts(TabsDriver.showTab(activity, TabsDriver.ARTISTS, ArtistFragment.class),
                R.id.bestplayer_tv_item_artist_name));
        ImageView icon = (ImageView) button(TabsDriver.showTab(activity, TabsDriver.FOLDERS, FolderFragment.class), "rock",
                R.id.bestplayer_iv_item_folder_avatar);
        // getCreatedFromResId gives the drawable resource the icon was made from, telling the
        // hidden-folder icon from the normal one.
        assertEquals(rockIcon, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The button with the given id in the list row that shows the given folder name. */
    private static View button(View list, String folder, int id) {
        // Starts at the view showing the folder name and climbs parents until the next one up is
        // the RecyclerView, so row is the whole list item. The id is then searched only inside
        // that item, not in other rows using the same id.
        View row = TabsDriver.withText(list, folder);
        ViewParent parent = row.getParent();
        while (!(parent instanceof RecyclerView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        return row.findViewById(id);
    }
}
