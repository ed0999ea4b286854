/*
 * Opens the tag editor from the "River Song" row's menu, types a new title and artist, confirms,
 * and waits until "Sea Song" appears in the start activity's window. It then checks the library
 * row for the file through AppLocator's GreenDAO helper and reads the file's own title tag with
 * jaudiotagger.
 */
package com.talrera.music.mp3.player.edittag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.start.StartActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.data.AppLocator;

/** Tag editor job: song menu, edit tags, save; the library and the songs list show the new tags. */
@RunWith(RobolectricTestRunner.class)
public class DialogEditTagSongTest {

    @Test
    public void savedTagsShowInLibraryAndSongList() throws Exception {
        StartActivity start = TabsDriver.start();
        View row = TabsDriver.withText(start.getWindow().getDecorView(), "River Song");
        // Climbs from the title's text view to the row that is a direct child of the list, since
        // that row holds the menu button.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        TabsDriver.click(row.findViewById(R.id.bestplayer_ib_item_song_more));
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_pw_edit_tag));

        // The editor is found as a fragment by class, and its Dialog supplies the fields.
        Dialog dialog = TabsDriver.fragment(start, DialogEditTagSong.class).getDialog();
        ((EditText) dialog.findViewById(R.id.bestplayer_title1)).setText("Sea Song");
        ((EditText) dialog.findViewById(R.id.bestplayer_artist)).setText("Dan Sea");
        dialog.findViewById(R.id.bestplayer_btn_ok).performClick();
        // Waiting for the new title in the window confirms the list has refreshed before the
        // checks run.
        TestHost.settleUntil(() -> TabsDriver.withText(start.getWindow().getDecorView(), "Sea Song") != null, 5);

        File file = new File(TestHost.musicFolder(), "river.mp3");
        // The library row is found by the file's path, which the edit leaves unchanged.
        assertEquals("Dan Sea", AppLocator.getInstance().getGreenDAOHelper().getSongByPath(file.getPath()).getArtistName());
        assertNotNull(TabsDriver.withText(start.getWindow().getDecorView(), "Sea Song"));
        // From Android 11 on SaveTagTask leaves the file as it is; only the library row changes.
        assertEquals("River Song", AudioFileIO.read(file).getTag().getFirst(FieldKey.TITLE));
    }
}
