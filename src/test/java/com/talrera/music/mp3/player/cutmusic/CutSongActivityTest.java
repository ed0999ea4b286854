/*
 * Opens the cutter from a song row's menu and checks the loaded file's info and the default
 * selection. It then moves both markers, starts the preview, and saves the selection under a new
 * name. The written file's length is checked with jaudiotagger. The cutter is built by hand from
 * the recorded start intent, and a second StartActivity is built to show that the new song is
 * listed after a new start.
 */
package com.talrera.music.mp3.player.cutmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.start.StartActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Ringtone cutter job: open on a song from its menu, move the markers, play the selection, save it as a new song. */
@RunWith(RobolectricTestRunner.class)
public class CutSongActivityTest {

    @Test
    public void cutsSelectionIntoNewSongThatTheLibraryLists() throws Exception {
        StartActivity start = TabsDriver.start();
        View row = TabsDriver.withText(start.getWindow().getDecorView(), "Night Drive");
        // withText finds the title's text view; climbing until the parent is the RecyclerView
        // gives the whole row, which holds the more button.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        TabsDriver.click(row.findViewById(R.id.bestplayer_ib_item_song_more));
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_pw_make_ringtone));
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(start).getNextStartedActivityForResult();

        CutSongActivity cutter = Robolectric.buildActivity(CutSongActivity.class, edit.intent).setup().get();
        // The info text fills in once the file has been read, so its becoming non-empty marks the
        // load.
        TestHost.settleUntil(() -> text(cutter, R.id.bestplayer_info).length() > 0, 5);
        assertTrue(((SoundWaveformView) cutter.findViewById(R.id.bestplayer_waveform)).hasSoundFile());
        // Only the prefix is compared: format, sample rate, bitrate, and a length beginning "20.".
        assertTrue(text(cutter, R.id.bestplayer_info).startsWith("MP3, 44100 Hz, 128 kbps, 20."));
        // The default selection is 15, with a tolerance of 0.05 for the parsed text.
        assertEquals(15.0, Double.parseDouble(text(cutter, R.id.bestplayer_time_size_preview)), 0.05);

        // Moving the start right once and the end left once takes the selection from 15 to 13.
        cutter.findViewById(R.id.bestplayer_start_right_2).performClick();
        cutter.findViewById(R.id.bestplayer_end_left_2).performClick();
        assertEquals(13.0, Double.parseDouble(text(cutter, R.id.bestplayer_time_size_preview)), 0.05);

        TabsDriver.click(cutter.findViewById(R.id.bestplayer_cut_iv_play_preview));
        // While the preview plays, the play button's content description switches to the stop
        // string.
        assertEquals(cutter.getString(R.string.bestplayer_stop),
                cutter.findViewById(R.id.bestplayer_cut_iv_play_preview).getContentDescription());

        TabsDriver.click(cutter.findViewById(R.id.bestplayer_cut_iv_save));
        Dialog save = ShadowDialog.getLatestDialog();
        ((Spinner) save.findViewById(R.id.bestplayer_ringtone_type)).setSelection(0);
        ((EditText) save.findViewById(R.id.bestplayer_filename)).setText("Short Cut");
        save.findViewById(R.id.bestplayer_save).performClick();
        // Saving finishes the cutter, so the wait is on isFinishing; the result code is then read.
        TestHost.settleUntil(cutter::isFinishing, 5);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cutter).getResultCode());
        File cut = new File(TestHost.musicFolder(), "Short Cut.mp3");
        // The saved track should be 13 long, within 1, matching the selection shown before saving.
        assertEquals(13, AudioFileIO.read(cut).getAudioHeader().getTrackLength(), 1);

        // The library learns of the new song at its next scan: here, the app's next start.
        Shadows.shadowOf(start).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(TestHost.settleUntil(() -> TabsDriver.withText(again.getWindow().getDecorView(), "Short Cut") != null, 8));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
