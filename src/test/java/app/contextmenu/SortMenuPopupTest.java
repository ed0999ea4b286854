/*
 * Saves two playlists straight into the database, opens the Playlists tab through TabsDriver, then
 * reads the playlist names shown before and after picking date-added order in the sort popup.
 */
package app.contextmenu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.player.listsong.PlaylistFragment;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.data.AppLocator;

/** The sort menu (SortMenuPopup) on the Playlists tab: a sort choice reorders the playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SortMenuPopupTest {

    @Test
    public void sortingPlaylistsByDateAddedReordersTheTab() throws Exception {
        StartActivity activity = TabsDriver.start();
        GreenDAOHelper db = AppLocator.getInstance().getGreenDAOHelper();
        // The two playlists differ in their numeric fields and in the last flag; the test checks
        // only the order the tab shows, not what those values mean.
        db.savePlayList(new Playlist(null, "Zebra", false, 1000, 1000), false);
        db.savePlayList(new Playlist(null, "Apple", false, 2000, 2000), true);
        View tab = TabsDriver.showTab(activity, TabsDriver.PLAYLISTS, PlaylistFragment.class);
        // The list loads after the saves, so this idles the looper until Apple appears, for up to
        // 30 s.
        TabsDriver.await(() -> names(tab).contains("Apple"));
        // Only the last two names are compared, so rows listed ahead of the saved playlists do not
        // matter; before sorting, Apple comes first.
        assertEquals(Arrays.asList("Apple", "Zebra"), names(tab).subList(names(tab).size() - 2, names(tab).size()));

        TabsDriver.click(tab.findViewById(R.id.bestplayer_btn_sort_list));
        // Clicking the sort button settles first, so the popup exists when popup() reads the
        // latest popup window.
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_rb_sort_date_added));
        TabsDriver.await(() -> names(tab).indexOf("Zebra") < names(tab).indexOf("Apple"));
        assertEquals(Arrays.asList("Zebra", "Apple"), names(tab).subList(names(tab).size() - 2, names(tab).size()));
    }

    private static List<String> names(View tab) {
        return TabsDriver.texts(tab, R.id.bestplayer_tv_playlist_name);
    }
}
