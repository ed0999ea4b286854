/*
 * Starts StartActivity over the host music folder, saves a playlist from a separate thread, and
 * looks for its name in the window before and after the main looper runs. shows() searches the
 * whole decor view tree, so the check does not depend on which tab is in front.
 */
package app.events;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.AppLocator;

/** Event bus job: a change the data layer posts from a worker thread reaches the Playlists tab's presenter on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BusEventTest {

    @Test
    public void playlistSavedOnAWorkerThreadShowsInThePlaylistsTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.install(app, TestHost.musicFolder());
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Two seconds of settling let start-up loading finish, so a later appearance of the name
        // comes from this save.
        TestHost.settle(2);
        View screen = start.get().getWindow().getDecorView();

        Playlist playlist = new Playlist();
        playlist.setPlaylistName("Road Trip");
        Thread worker = new Thread(() -> AppLocator.getInstance().getGreenDAOHelper().savePlayList(playlist, true));
        worker.start();
        // Joining means the save call has fully returned, so the next assertion sees what the
        // worker left behind rather than racing it.
        worker.join();
        assertFalse("delivered on the main thread, not the worker", shows(screen, "Road Trip"));
        // Running the main looper for a second lets the posted delivery reach the presenter and
        // update the list.
        TestHost.settle(1);

        assertTrue(shows(screen, "Road Trip"));
        start.pause().stop().destroy();
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence with the same text also
        // matches; visibility is not checked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
