package com.talrera.music.mp3;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import com.talrera.music.mp3.service.PlaySongService;
import com.talrera.music.mp3.service.PlayerServiceManager;

import org.greenrobot.eventbus.EventBus;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.AppLocator;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;

import host.MediaStoreProvider;
import lockscreen.LockScreenHelper;
import store.PlayHistory;
import store.QueueStore;

/**
 * The host's part for the launcher and the tests: makes tagged MP3 files, registers the MediaStore stand-in over a
 * music folder, tells Robolectric's MediaPlayer about each file and grants the app's runtime permissions.
 */
public final class TestHost {
    /** One MPEG-1 Layer III frame at 128 kbit/s, 44.1 kHz: 1152 samples. */
    private static final int FRAME_BYTES = 417;
    private static final double FRAME_SECONDS = 1152 / 44100.0;

    /** The playback service as the system would run it, once {@link #install} has made it. */
    public static PlaySongService service;

    private TestHost() {
    }

    /** The external Music folder of this host. */
    public static File musicFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        return dir;
    }

    /** Writes a silent MP3 of about the given length with an ID3 tag holding title, artist and album. */
    public static File makeSong(File file, String title, String artist, String album, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < (int) Math.ceil(seconds / FRAME_SECONDS); i++) {
                out.write(frame);
            }
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        audio.commit();
        return file;
    }

    /**
     * Registers the MediaStore stand-in, indexes the folder into it, registers each audio file with Robolectric's
     * MediaPlayer and grants the runtime permissions.
     */
    public static void install(Application app, File folder) throws IOException {
        resetAppState(app);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.scanFolder(app, folder);
        registerMedia(app, folder);
        service = Robolectric.buildService(PlaySongService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaySongService.class),
                service.onBind(new Intent(app, PlaySongService.class)));
        // As on a device, unbinding does not report a disconnect (Robolectric's default does).
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Robolectric makes a new Application for each test but keeps static fields: the app's singletons that hold an
     * earlier test's context, database or bus subscribers are dropped, and the database is opened for this one.
     */
    private static void resetAppState(Application app) {
        try {
            if (service != null) {
                // An earlier test's service would go on playing into this test's database.
                try {
                    service.onDestroy();
                } catch (RuntimeException alreadyDestroyed) {
                    // its test destroyed it already, or its torn-down context stopped onDestroy early
                }
                ((HandlerThread) field(PlaySongService.class, "playbackThread").get(service)).quit();
                service = null;
            }
            GreenDAOHelper helper = AppLocator.getInstance().getGreenDAOHelper();
            if (helper == null || field(GreenDAOHelper.class, "mContext").get(helper) != app) {
                field(AppLocator.class, "instance").set(null, null);
                AppLocator.getInstance().init(app);
            }
            field(PlayHistory.class, "instance").set(null, null);
            field(QueueStore.class, "instance").set(null, null);
            field(EventBus.class, "defaultInstance").set(null, null);
            field(LockScreenHelper.class, "screenLockReceiver").set(null, null);
            PlayerServiceManager.service = null;
            PlaySongService.instance = null;
            // ButterKnife re-enables clicks by a post to the main looper, which Robolectric clears between tests.
            field(DebouncingOnClickListener.class, "enabled").set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper for the given seconds of clock time, giving background threads room to finish. */
    public static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
    }

    /**
     * Idles the main looper in 250 ms steps, letting background threads run, until the condition holds or the given
     * seconds have passed; returns whether it holds.
     */
    public static boolean settleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }

    /** Hands each intent that the app started the service with to the service, as the system would. */
    public static void deliverServiceIntents(Application app) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (PlaySongService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    private static void registerMedia(Context context, File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                registerMedia(context, f);
                continue;
            }
            int ms;
            try {
                ms = AudioFileIO.read(f).getAudioHeader().getTrackLength() * 1000;
            } catch (Exception e) {
                continue;
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(f)), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(f.getAbsolutePath())), info);
        }
    }
}
