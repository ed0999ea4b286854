package com.talrera.music.mp3.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.object.playeritem.Song;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.contextmenu.MusicScanner;
import app.data.AppLocator;

/**
 * Starts the playback service over three 30 s songs (Alpha, Beta, Gamma) as the screens do, through
 * PlayerServiceManager, and keeps the media players it makes.
 */
public final class ServiceHost {
    /** The media players made since {@link #start}; the playing one is the service's. */
    private static final List<MediaPlayer> players = new ArrayList<>();

    private ServiceHost() {
    }

    /** Makes, indexes and scans the songs, binds the service and returns the songs in title order. */
    public static List<Song> start(Application app) throws Exception {
        File folder = TestHost.musicFolder();
        TestHost.makeSong(new File(folder, "a.mp3"), "Alpha", "Ann", "One", 30);
        TestHost.makeSong(new File(folder, "b.mp3"), "Beta", "Bob", "Two", 30);
        TestHost.makeSong(new File(folder, "c.mp3"), "Gamma", "Cy", "Three", 30);
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TestHost.install(app, folder);
        MusicScanner scanner = new MusicScanner(app, null);
        scanner.startScan();
        assertTrue(TestHost.settleUntil(() -> !scanner.isScanning(), 10));
        List<Song> songs = AppLocator.getInstance().getGreenDAOHelper().getSongList();
        songs.sort(Comparator.comparing(s -> s.title));
        PlayerServiceManager.bindPlayerService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        TestHost.deliverServiceIntents(app);
        assertTrue(TestHost.settleUntil(() -> PlayerServiceManager.service != null, 5));
        // The screens wait for the saved queue to be restored (they show loading meanwhile); a queue played before
        // that would be replaced by the restored one.
        assertTrue(TestHost.settleUntil(PlayerServiceManager.service::isQueueRestored, 10));
        return songs;
    }

    /** Plays the songs from the given index, as a tap on a list row does, and waits until it plays. */
    public static void playAt(List<Song> songs, int index) throws Exception {
        PlayerServiceManager.playQueue(songs, index, true);
        PlaySongService service = PlayerServiceManager.service;
        assertTrue(TestHost.settleUntil(() -> service.isPlaying() && service.getCurrentIndex() == index, 10));
    }

    /** The service's media player while it plays. */
    public static MediaPlayer playing() {
        return players.stream().filter(p -> Shadows.shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)
                .findFirst().get();
    }
}
