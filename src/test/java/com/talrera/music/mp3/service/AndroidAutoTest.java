/*
 * Robolectric tests of the service's media browser side as a car client sees it. The first test
 * sets up the library, adds a playlist "Drive" holding River Song, and connects a
 * MediaBrowserCompat through a context that reports the car's package name. It then subscribes to
 * five parents, collects their children into browsed, and checks titles and the served album icon.
 * Finally it plays River Song by media id through the session's callback stub. The second test
 * connects under the app's own package and expects the connection to be refused; both bind through
 * browsable.
 */
package com.talrera.music.mp3.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.AppLocator;

/** Android Auto job: a car's MediaBrowser connects to the service, browses the library and plays a song by media id. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AndroidAutoTest {
    /**
     * Package name the car client reports; the first test connects under it, while the app's own
     * package is refused in the second.
     */
    private static final String AUTO = "com.google.android.projection.gearhead";

    /**
     * Children keyed by the parent id each subscription reports; a later load for the same parent
     * replaces the earlier list.
     */
    private final Map<String, List<MediaBrowserCompat.MediaItem>> browsed = new HashMap<>();

    @Test
    public void carBrowsesTheLibraryAndPlaysASongByMediaId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TabsDriver.start();
        GreenDAOHelper db = AppLocator.getInstance().getGreenDAOHelper();
        Playlist playlist = new Playlist();
        playlist.setPlaylistName("Drive");
        db.savePlayList(playlist, false);
        Song river = null;
        // Keeps the last song titled River Song; if none exists river stays null and river.getId()
        // below throws.
        for (Song song : db.getSongList()) {
            if (song.getTitle().equals("River Song")) {
                river = song;
            }
        }
        // Puts River Song in Drive at position 1, so the playlist parent has something to list.
        db.saveJoin(new JoinSongWithPlayList(null, river.getId(), playlist.getId(), 1), false);

        ComponentName component = browsable(app);
        // Both packages are registered for this process's uid, so a caller check that matches the
        // client package against the calling uid accepts the car's package.
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), AUTO, app.getPackageName());
        // The wrapped context reports the car's package name, which MediaBrowserCompat sends as
        // the client package.
        Context car = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return AUTO;
            }
        };
        MediaBrowserCompat browser = new MediaBrowserCompat(car, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        TestHost.settleUntil(browser::isConnected, 3);
        assertTrue(browser.isConnected());

        // The root id comes from the service; the other four ids are fixed strings.
        for (String parent : new String[]{browser.getRoot(), "songs", "album", "artist", "playlist"}) {
            browser.subscribe(parent, new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    browsed.put(parentId, children);
                }
            });
        }
        // Five entries, one per subscribed parent.
        TestHost.settleUntil(() -> browsed.size() == 5, 3);
        // Read under "root", so the root id the service returned must be that string.
        assertEquals(Arrays.asList("Albums", "Artists", "Playlists", "Play all", "Shuffle all", "Songs", "Folders"), titles("root"));
        // A Shuffle item comes first, then the songs by title.
        assertEquals(Arrays.asList("Shuffle", "Afternoon Rain", "Morning Light", "Night Drive", "River Song"), titles("songs"));
        assertEquals(Arrays.asList("Dawn", "Roads", "Waters"), titles("album"));
        assertEquals(Arrays.asList("Ana Ray", "Ben Cole", "Cara Lin"), titles("artist"));
        assertEquals(Arrays.asList("Drive"), titles("playlist"));
        // The MediaStore has no album art here: the provider serves the default album picture.
        Uri icon = browsed.get("album").get(0).getDescription().getIconUri();
        try (InputStream served = app.getContentResolver().openInputStream(icon);
             InputStream drawable = app.getResources().openRawResource(R.drawable.ic_img_album_default)) {
            // Equal bytes mean the provider serves the raw drawable file unchanged.
            assertArrayEquals(drawable.readAllBytes(), served.readAllBytes());
        }

        // Robolectric has no media session service: the car's play request is handed to the session as that service would.
        MediaSession session = (MediaSession) TestHost.service.getMediaSession().getMediaSession();
        // Reflection on the framework's session: the field name and the method signature below
        // must match its callback stub.
        Field stub = MediaSession.class.getDeclaredField("mCbStub");
        stub.setAccessible(true);
        stub.get(session).getClass().getMethod("onPlayFromMediaId", String.class, int.class, int.class, String.class, Bundle.class)
                .invoke(stub.get(session), AUTO, Process.myPid(), Process.myUid(), String.valueOf(river.getId()), null);
        TestHost.settleUntil(() -> TestHost.service.isPlaying(), 5);
        assertEquals("River Song", PlayerServiceManager.getCurrentSong().getTitle());
        assertTrue(TestHost.service.isPlaying());
    }

    @Test
    public void otherAppsAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.install(app, TestHost.musicFolder());
        // An array, so the anonymous callback can set the flag.
        boolean[] failed = {false};
        // The app's own context, so the client package is the app's own name.
        MediaBrowserCompat browser = new MediaBrowserCompat(app, browsable(app), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnectionFailed() {
                failed[0] = true;
            }
        }, null);
        browser.connect();
        TestHost.settleUntil(() -> failed[0], 3);
        assertTrue(failed[0]);
        assertFalse(browser.isConnected());
    }

    /** Lets a MediaBrowser bind to the service's browser side, as the system would hand it out. */
    private static ComponentName browsable(Application app) {
        ComponentName component = new ComponentName(app, PlaySongService.class);
        Intent browse = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(component);
        // The service's binder for the MediaBrowserService interface is registered so that
        // bindService for this component resolves to it.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(browse, component, TestHost.service.onBind(browse));
        return component;
    }

    private List<String> titles(String parent) {
        List<String> out = new ArrayList<>();
        // String.valueOf turns a missing title into the text "null".
        browsed.get(parent).forEach(item -> out.add(String.valueOf(item.getDescription().getTitle())));
        return out;
    }
}
