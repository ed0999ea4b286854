/*
 * Runs music playback as a started and bound media browser service. It holds the song queue,
 * drives a PlaybackEngine, and publishes state to a MediaSession, the notification and home-screen
 * widgets. It also serves a browsable song tree to the two client packages accepted in onGetRoot.
 * Intents, session callbacks and bound callers all lead to play, pause and index changes, many of
 * which are posted to PlaybackHandler so that preparation and playback run in order on one
 * background thread. Two lists are kept: originalQueue in the user's order and playingQueue in
 * play order, with currentIndex pointing into playingQueue. State changes go through notifyChange,
 * and the saved queue is restored once on a background thread before the first command acts.
 */
package com.talrera.music.mp3.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Album;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.auto.AAContentProvider;
import com.talrera.music.mp3.service.widget.WidgetUpdate4x1Card;
import com.talrera.music.mp3.service.widget.WidgetUpdate4x1Classic;
import com.talrera.music.mp3.service.widget.WidgetUpdate4x2;
import com.talrera.music.mp3.service.widget.WidgetUpdate4x5;
import com.talrera.music.mp3.service.widget.WidgetUpdate5x1;
import com.talrera.music.mp3.service.widget.WidgetUpdate5x2;
import com.talrera.music.mp3.service.widget.WidgetUpdate5x5;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.utility.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.effects.AudioEffectController;
import app.data.AppLocator;
import app.playback.FadingPlayer;
import glide.BlurTransformation;
import imageloader.SongImageRequest;
import artwork.ArtworkHelper;
import helper.ColorSettings;
import ui.DrawableTinter;
import app.contextmenu.MusicListBuilder;
import locale.LocaleHelper;
import lockscreen.LockScreenHelper;
import app.notification.RemoteNotification;
import app.notification.CompatNotification;
import app.notification.PlaybackNotification;
import playback.PlayCounter;
import playback.ShuffleUtils;
import app.player.PlaybackEngine;
import app.preferences.PlayerPreferences;
import shake.ShakeDetector;
import store.PlayHistory;
import store.QueueStore;
import app.util.AppUtils;
import app.util.UnknownDurationCache;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Receives preference changes for gapless playback, lock-screen art and notification style, and
 * the player's track-completed and error callbacks, besides acting as a MediaBrowserServiceCompat.
 */
public class PlaySongService extends MediaBrowserServiceCompat implements SharedPreferences.OnSharedPreferenceChangeListener, PlaybackEngine.Listener {

    public static final String TAG = "PlaySongService";

    /**
     * Read once by restoreQueue: when it refers to a service, that service's queues and index are
     * copied instead of being loaded from storage, and the field is then set to null.
     */
    public static PlaySongService instance;
    /**
     * Becomes true after the first restore finishes, or when handleCommand finds the queue already
     * non-empty; once true, commands skip the restore check.
     */
    private boolean queueRestored;
    /**
     * True from the moment handleCommand starts a restore until restoreQueue or onCommandError
     * clears it; commands that arrive meanwhile are retried after 200 ms rather than starting a
     * second restore.
     */
    private boolean restoringQueue;
    /**
     * Handed to callers that bind without the media browser action, so in-process code can call
     * the service directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Each widget helper comes from its own getInstance and is told of every event passed to
     * broadcastWidgets.
     */
    private WidgetUpdate4x5 widget4x5 = WidgetUpdate4x5.getInstance();
    private WidgetUpdate4x1Classic widget4x1Classic = WidgetUpdate4x1Classic.getInstance();
    private WidgetUpdate4x2 widget4x2 = WidgetUpdate4x2.getInstance();
    private WidgetUpdate4x1Card widget4x1Card = WidgetUpdate4x1Card.getInstance();
    private WidgetUpdate5x5 widget5x5 = WidgetUpdate5x5.getInstance();
    private WidgetUpdate5x2 widget5x2 = WidgetUpdate5x2.getInstance();
    private WidgetUpdate5x1 widget5x1 = WidgetUpdate5x1.getInstance();
    /**
     * Set when restoreQueue loads a queue, so that the next successful play() runs the
     * META_CHANGED handling for the restored song; changeTrack clears it.
     */
    private boolean pendingMetaChanged;
    private boolean created = false;
    /**
     * Set at the start of onDestroy; handleDelayedCommand checks it so that a retried command does
     * not run on a destroyed service.
     */
    private boolean destroyed = false;
    /**
     * Runs on playbackThread; track changes, preparation, focus changes and volume fades are
     * serialized through it.
     */
    private PlaybackHandler playbackHandler;
    /**
     * Order in which songs play; currentIndex indexes this list. In shuffle mode it is a
     * permutation of originalQueue.
     */
    private ArrayList<Song> playingQueue = new ArrayList<>();
    /**
     * Songs in the order the user queued them; used for the session queue, the display index, and
     * for rebuilding playingQueue when shuffle turns off.
     */
    private ArrayList<Song> originalQueue = new ArrayList<>();
    /**
     * Guards the queueRestored and restoringQueue decision in handleCommand, which runs both on
     * the main thread and on the playback thread.
     */
    private final Object stateLock = new Object();
    /**
     * Last song list that toMediaItems built for a browser; handleDelayedCommandSkip plays from
     * it.
     */
    private List<Song> currentPlaylist;
    /**
     * Created in onCreate and set to null in releaseResources; accessors such as isPlaying and
     * getPosition check for null so that they return idle values after release.
     */
    private PlaybackEngine player;
    /**
     * Bound to the main looper because onCreate runs on the main thread; used to start Glide loads
     * for lock-screen art.
     */
    private Handler uiHandler;
    /**
     * Queue index already handed to the player through setNextDataSource; TRACK_WENT_TO_NEXT makes
     * it current.
     */
    private int pendingIndex = -1;
    /**
     * -1 means there is no current song; getSongAt then returns Song.EMPTY_SONG.
     */
    private int currentIndex = -1;
    private HandlerThread playbackThread;
    /**
     * 0 keeps playingQueue in originalQueue's order and 1 shuffles it; persisted under
     * bestplayer_pref_key_shuffle_mode.
     */
    private int shuffleMode;
    /**
     * One of repeatModeNone, repeatModeAll or repeatModeOne; read by getNextIndex and
     * getPreviousIndex and persisted under bestplayer_pref_key_repeat_mode.
     */
    private int repeatMode;
    private MediaSessionCompat mediaSession;
    private PlaySongService.QueueSaveHandler queueSaveHandler;
    private HandlerThread queueSaveThread;
    /**
     * Created on the first enable and reused afterwards; stopped on disable and in onDestroy.
     */
    private ShakeDetector shakeDetector;
    // Sleep timer
    private Handler handler;
    /**
     * Created lazily by startPositionTracking on the calling thread's looper; runs DurationChecker
     * every 100 ms.
     */
    private Handler positionHandler;
    /**
     * Partial wake lock, held for up to 30 s after a track ends so the CPU stays awake until
     * PlaybackHandler has moved to the next track.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Song that play() last started, compared by reference so the saved-position resume runs once
     * per song change.
     */
    private Song lastSong = null;
    /**
     * Forwarding focus callbacks as FOCUS_CHANGE messages makes pause and resume run on the
     * playback thread, in order with the other playback messages.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(final int focusChange) {
                    playbackHandler.obtainMessage(FOCUS_CHANGE, focusChange, 0).sendToTarget();
                }
            };
    /**
     * Measures listening time per song; the META_CHANGED handling reads it to count a play before
     * switching it to the new song.
     */
    private PlaySongService.ScrobbleTracker scrobbler = new PlaySongService.ScrobbleTracker();
    /**
     * Set only when a transient focus loss interrupted playback, and a later focus gain resumes
     * only when it is true. pause() clears it, so an explicit pause cancels the pending resume.
     */
    private boolean resumeOnFocus;
    private AudioManager audioManager;
    private PlaySongService.ProgressUpdater progressUpdater;
    /**
     * Either CompatNotification or RemoteNotification, chosen in initNotifier from the API level
     * and the classic-notification setting.
     */
    private PlaybackNotification notifier;
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Pauses when audio is about to be rerouted to the speaker, for example when headphones are
     * unplugged.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                pause();
            }
        }
    };
    /**
     * Tracks the noisyReceiver registration, which play() makes the first time playback starts;
     * onDestroy unregisters it only when this is set.
     */
    private boolean receiverRegistered;
    /**
     * One instance is reused so that removeCallbacks and removeCallbacksAndMessages can cancel a
     * running check loop.
     */
    private PlaySongService.DurationChecker durationChecker =
            new PlaySongService.DurationChecker();
    /**
     * The string extra names the widget type. A branch starts updating the given widget ids only
     * when widgets of that type exist, and unknown or missing names have no effect.
     */
    private final BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("com.talrera.music.mp3app_widget_name");
            DebugLog.logd("command: " + action);
            if ("app_widget_4x1_classic".equals(action)) {
                if (widget4x1Classic.hasWidgets(context)) {
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    widget4x1Classic.startUpdating(PlaySongService.this, appWidgetIds);
                }
            } else if ("app_widget_small_4x2".equals(action)) {
                if (widget4x2.hasWidgets(context)) {
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    widget4x2.startUpdating(PlaySongService.this, appWidgetIds);
                }
            } else if ("app_widget_big_4x5".equals(action)) {
                if (widget4x5.hasWidgets(context)) {
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    widget4x5.startUpdating(PlaySongService.this, appWidgetIds);
                }
            } else if ("app_widget_4x1_card".equals(action)) {
                if (widget4x1Card.hasWidgets(context)) {
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    widget4x1Card.startUpdating(PlaySongService.this, appWidgetIds);
                }
            } else if ("widget_type_5x5".equals(action)) {
                if (widget5x5.hasWidgets(context)) {
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    widget5x5.startUpdating(PlaySongService.this, appWidgetIds);
                }
            } else if ("widget_type_5x2".equals(action)) {
                if (widget5x2.hasWidgets(context)) {
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    widget5x2.startUpdating(PlaySongService.this, appWidgetIds);
                }
            } else if ("app_widget_5x1_classic".equals(action)) {
                if (widget5x1.hasWidgets(context)) {
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    widget5x1.startUpdating(PlaySongService.this, appWidgetIds);
                }
            }
        }
    };

    /**
     * StartActivity.activityDestroyed decides between a full stop and a pause.
     */
    private void onQuitOrPauseTimer() {
        if (StartActivity.activityDestroyed) {
            // A full stop abandons audio focus and calls stopSelf; while the activity still exists
            // the service only pauses, so the queue stays loaded.
            stopAndRelease();
        } else {
            pause();
        }
    }

    /**
     * Runs the service-side handling and the widget broadcasts synchronously on the calling
     * thread.
     */
    private void notifyChange(final String what) {
        dispatchChange(what);
        onChangeNotified(what);
    }

    /**
     * Swiping the notification away ends the service only when the activity has been destroyed;
     * otherwise the service keeps running.
     */
    private void onNotificationRemoved() {
        if (StartActivity.activityDestroyed) {
            stopAndRelease();
        }
    }

    /**
     * Loads getCurrentSong into the player under the service lock and reports whether the engine
     * accepted it. If the stored duration is zero or negative, the duration the player reports is
     * saved to the database and to UnknownDurationCache. For example, a song stored with 0 that
     * the player measures at 215000 ms is saved as 215000.
     */
    private boolean prepareCurrentSong() {
        boolean prepared;
        synchronized (this) {
            try {
                // Stops the previous song's DurationChecker so that it cannot fade out or record
                // positions against the song being loaded.
                if (positionHandler != null) positionHandler.removeCallbacksAndMessages(null);
                prepared = player.setDataSource(getCurrentSong().data);
                if (prepared && getCurrentSong().getDuration() <= 0 && player.duration() > 0) {
                    getCurrentSong().setDuration(player.duration());
                    AppLocator.getInstance().getGreenDAOHelper().updateSongDuration(getCurrentSong());
                    UnknownDurationCache.cacheDuration(this, getCurrentSong());
                }
            } catch (Exception e) {
                // Any exception, such as an unreadable path, counts as not prepared; openIndex
                // then shows the unplayable-file toast.
                return false;
            }
        }
        return prepared;
    }

    /**
     * Publishes the current song to the media session. When lock-screen art is enabled, the
     * metadata is set only after the image load finishes or fails, so the session can briefly keep
     * the previous song's metadata.
     */
    private void updateMediaMetadata() {
        Song song = this.getCurrentSong();
        // A cursorId of -1 marks that there is no playable song, so the session metadata is
        // cleared instead.
        if (song.cursorId == -1) {
            this.mediaSession.setMetadata(null);
            return;
        }
        // TRACK_NUMBER is the index in originalQueue plus one. For example, in shuffle mode a song
        // at playing index 0 that sits at index 3 of originalQueue is shown as track 4.
        final MediaMetadataCompat.Builder metaData = (new MediaMetadataCompat.Builder())
                .putString("android.media.metadata.ARTIST", song.artistName)
                .putString("android.media.metadata.ALBUM_ARTIST", song.artistName)
                .putString("android.media.metadata.ALBUM", song.albumName)
                .putString("android.media.metadata.TITLE", song.title)
                .putLong("android.media.metadata.DURATION", song.duration)
                .putLong("android.media.metadata.TRACK_NUMBER", this.getDisplayIndex() + 1)
                .putLong("android.media.metadata.YEAR", 2017L)
                .putBitmap("android.media.metadata.ALBUM_ART", null);
        // NUM_TRACKS counts playingQueue, so adding or removing songs changes it; this is why the
        // QUEUE_CHANGED handling calls this method.
        if (Build.VERSION.SDK_INT >= 21) {
            metaData.putLong("android.media.metadata.NUM_TRACKS", this.getQueue().size());
        }

        if (ColorSettings.getInstance(this).albumArtOnLockscreen()) {
            // The target is sized to the screen, so the lock-screen image is loaded at display
            // resolution.
            final Point size = DrawableTinter.getScreenSize(this);
            // The request skips the media store; when blur is enabled it is added as a transform
            // on the same request.
            final BitmapRequestBuilder<?, Bitmap> request = SongImageRequest.ImageLoaderBuilder.from(this, Glide.with(this), song).ignoreMediaStore(true).asBitmap().build();
            if (ColorSettings.getInstance(this).blurredAlbumArt()) {
                request.transform(new BlurTransformation.Builder(this).build());
            }

            // The load is started from the UI handler because Glide requires into() on the main
            // thread, while this method also runs on the playback thread.
            this.postOnUiHandler(new Runnable() {
                @Override
                public void run() {
                    request.into(new SimpleTarget<Bitmap>(size.x, size.y) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load still publishes the metadata, without artwork.
                            super.onLoadFailed(e, errorDrawable);
                            PlaySongService.this.mediaSession.setMetadata(metaData.build());
                        }

                        @Override
                        public void onResourceReady(Bitmap result, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The bitmap is copied so that the session holds its own pixels rather
                            // than the bitmap Glide manages. If the copy runs out of memory, the
                            // art key is set to null.
                            metaData.putBitmap("android.media.metadata.ALBUM_ART", copyBitmap(result));
                            PlaySongService.this.mediaSession.setMetadata(metaData.build());
                        }
                    });
                }
            });
        } else {
            this.mediaSession.setMetadata(metaData.build());
        }
    }

    /**
     * Copies the bitmap, using RGB_565 when its config is null, and returns null instead of
     * throwing on OutOfMemoryError.
     */
    private static Bitmap copyBitmap(Bitmap src) {
        Bitmap.Config config = src.getConfig();
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        }

        try {
            return src.copy(config, false);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Restarts DurationChecker 100 ms from now. The Handler is created on first use on the calling
     * thread's looper; play and seekTo reach here off the main thread, normally from the playback
     * thread.
     */
    private void startPositionTracking() {
        if (positionHandler == null)
            positionHandler = new Handler();
        // Clearing first ensures that only one checker loop runs, even after repeated play or seek
        // calls.
        positionHandler.removeCallbacksAndMessages(null);
        // Resetting the idle count gives the checker a fresh allowance of about 2 seconds of
        // pause.
        durationChecker.resetIdleTicks();
        positionHandler.postDelayed(durationChecker, 100);
    }

    /**
     * Publishes the playing or paused state, the current position and speed, the active queue item
     * and the custom actions. The active item id is the current song's id, or 0 when there is
     * none, which matches the ids that updateQueue gives queue items.
     */
    private void updatePlaybackState() {
        long pos;
        if (player != null)
            pos = player.position();
        else
            pos = getCurrentIndex();
        Song song = getCurrentSong();
        Long id = (song == null) ? null : song.getId();
        // The action mask tells controllers which transport buttons to offer; play-from-search is
        // included so that voice queries reach onPlayFromSearch.
        PlaybackStateCompat.Builder c = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_STOP
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_SEEK_TO
                                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                )
                .setState(
                        isPlaying()
                                ? PlaybackStateCompat.STATE_PLAYING
                                : PlaybackStateCompat.STATE_PAUSED,
                        pos, getPlaybackSpeed()
                )
                .setActiveQueueItemId(
                        id == null ? 0L : id
                );
        // Custom buttons are added before build() so that each state update carries icons that
        // match the current modes.
        addCustomActions(c);
        mediaSession.setPlaybackState(c.build());
    }

    /**
     * Adds repeat and shuffle buttons whose icons follow the current modes. On API 33 and above
     * the set is rewind 10 s, close, repeat and shuffle. Below that it is favorite (when the song
     * has an id and the database helper exists), repeat and shuffle.
     */
    private void addCustomActions(PlaybackStateCompat.Builder stateBuilder) {
        Song song = getCurrentSong();
        int favoriteIcon = 0;
        int favoriteTitleId = 0;
        // Makes sure AppLocator is initialised before it is asked for the database helper.
        AppLocator.getInstance().init(this);
        GreenDAOHelper greenDAOHelper = AppLocator.getInstance().getGreenDAOHelper();
        if (greenDAOHelper != null) {
            if (song != null && song.getId() != null) {
                // Both favorite states use the same title, so only the icon tells them apart.
                if (greenDAOHelper.isExistSongInFavorites(song.getId())) {
                    favoriteIcon = R.drawable.auto_ic_fav_on;
                    favoriteTitleId = R.string.bestplayer_tab_favorite_title;
                } else {
                    favoriteIcon = R.drawable.auto_ic_fav_off;
                    favoriteTitleId = R.string.bestplayer_tab_favorite_title;
                }
            }
        }

        int repeatIcon;
        // Any value outside the three repeat constants falls back to the end-of-list icon.
        switch (repeatMode) {
            case repeatModeAll:
                repeatIcon = R.drawable.auto_ic_repeat_all;
                break;
            case repeatModeOne:
                repeatIcon = R.drawable.auto_ic_repeat_one;
                break;
            case repeatModeNone:
            default:
                repeatIcon = R.drawable.auto_ic_next_to_endlist;
                break;
        }
        int shuffleIcon;

        if (shuffleMode == 0) {
            shuffleIcon = R.drawable.auto_ic_shuffle_off;
        } else {
            shuffleIcon = R.drawable.auto_ic_shuffle_on;
        }
        boolean isNotification = false;
        if (Build.VERSION.SDK_INT >= 33) {
            isNotification = true;
        }
        if (isNotification) {
            stateBuilder.addCustomAction(
                    "aa_action_rewind10s",
                    getString(R.string.bestplayer_rewind),
                    R.drawable.ic_previous_10s);
            stateBuilder.addCustomAction(
                    "aa_action_close_noti",
                    getString(R.string.bestplayer_text_close),
                    R.drawable.ic_close_search);
            stateBuilder.addCustomAction(
                    "aa_action_repeat",
                    getString(R.string.repeat_mode),
                    repeatIcon);
            stateBuilder.addCustomAction(
                    "aa_action_shuffle",
                    getString(R.string.shuffle_mode),
                    shuffleIcon);
        } else {
            // favoriteTitleId stays 0 when there is no song id or no database helper, so the
            // favorite button is left out.
            if (favoriteTitleId != 0) {
                stateBuilder.addCustomAction(
                        "aa_action_favorit",
                        getString(favoriteTitleId),
                        favoriteIcon);
            }
            stateBuilder.addCustomAction(
                    "aa_action_repeat",
                    getString(R.string.repeat_mode),
                    repeatIcon);
            stateBuilder.addCustomAction(
                    "aa_action_shuffle",
                    getString(R.string.shuffle_mode),
                    shuffleIcon);
        }
    }

    /**
     * Makes index current, loads it and, on success, hands the following song to the player for
     * gapless playback. META_CHANGED is sent even when loading fails, so the UI and notification
     * show the song that could not be played.
     */
    private boolean changeTrack(final int index) {
        synchronized (this) {
            currentIndex = index;
            boolean prepared = prepareCurrentSong();
            if (prepared)
                prepareNext();
            notifyChange(META_CHANGED);
            // The change has just been announced, so a deferred announcement from restoreQueue is
            // no longer needed.
            pendingMetaChanged = false;
            return prepared;
        }
    }

    /**
     * The text after the prefix is the album name, matching how loadAlbums builds ids. Songs come
     * sorted by the album-detail preferences, and a null result or any exception gives an empty
     * list.
     */
    private List<MediaBrowserCompat.MediaItem> loadAlbumChildren(String parentId) {
        String albumIdStr = parentId.substring("_album_".length());
        List<Song> albumSongs;
        try {
            AppLocator.getInstance().init(this);
            albumSongs = AppLocator.getInstance().getGreenDAOHelper().getSongListInAlbum(
                    albumIdStr,
                    PlayerPreferences.getAlbumDetailSortBy(this),
                    PlayerPreferences.isAlbumDetailSortAscending(this));

            if (albumSongs == null) {
                albumSongs = new ArrayList<>();
            }
        } catch (Exception e) {
            albumSongs = new ArrayList<>();
        }
        return toMediaItems(albumSongs, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    // Waits until the player reaches the wanted state (paused or playing) or the timeout runs out
    private void waitForState(final int timeout, final boolean paused) {
        // Blocks the calling thread in 30 ms steps, so a 300 ms timeout allows at most 10 checks.
        // The waited count grows by the sleep length rather than measured time, and an interrupt
        // returns at once.
        int TIMEOUT = timeout;
        int waited = 0;
        while (waited < TIMEOUT) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException ie) {
                return;
            }
            waited += 30;
            if (paused && !isPlaying()) break;
            if (!paused && isPlaying()) break;
        }
    }

    /**
     * List songs of a specific artist
     */
    private List<MediaBrowserCompat.MediaItem> loadArtistChildren(String parentId) {
        // The text after the prefix is the artist name as built in loadArtists; failures and null
        // results become an empty list.
        String artistIdStr = parentId.substring("_artist_".length());
        List<Song> artistSongs;
        try {
            AppLocator.getInstance().init(this);
            artistSongs = AppLocator.getInstance().getGreenDAOHelper().getSongListOfArtist(
                    artistIdStr,
                    PlayerPreferences.getArtistDetailSortBy(this),
                    PlayerPreferences.isArtistDetailSortAscending(this));

            if (artistSongs == null) {
                artistSongs = new ArrayList<>();
            }
        } catch (Exception e) {
            artistSongs = new ArrayList<>();
        }
        // FLAG_BROWSABLE here only makes toMediaItems show album names as subtitles; the song
        // items it builds are still playable.
        return toMediaItems(artistSongs, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * List songs inside a folder
     */
    private List<MediaBrowserCompat.MediaItem> loadFolderChildren(String parentId) {
        // The folder id is parsed before the try block, so the numeric suffix that loadFolders
        // writes is relied on here.
        long folderId = Long.parseLong(parentId.substring("_folder_".length()));
        List<Song> folderSongs;
        try {
            AppLocator.getInstance().init(this);
            folderSongs = AppLocator.getInstance().getGreenDAOHelper().getSongListInFolder(
                    folderId,
                    PlayerPreferences.getSongSortBy(this),
                    PlayerPreferences.isSongSortAscending(this));

            if (folderSongs == null) {
                folderSongs = new ArrayList<>();
            }
        } catch (Exception e) {
            folderSongs = new ArrayList<>();
        }
        return toMediaItems(folderSongs, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Persists and applies the mode, then dispatches SHUFFLEMODE_CHANGED. It does not reorder
     * playingQueue, so callers open or rebuild the queue afterwards. Passing the current mode does
     * nothing.
     */
    private void applyShuffleMode(final int shuffleMode) {
        if (this.shuffleMode != shuffleMode) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("bestplayer_pref_key_shuffle_mode", shuffleMode).apply();
            this.shuffleMode = shuffleMode;
            dispatchChange(SHUFFLEMODE_CHANGED);
        }
    }

    /**
     * List all albums
     */
    private List<MediaBrowserCompat.MediaItem> loadAlbums() {
        // Builds one browsable item per album, with album info and song count as the subtitle. The
        // media id carries the album name for loadAlbumChildren, and the icon is served through
        // AAContentProvider.
        List<Album> albumList = MusicListBuilder.getSortedAlbums(this);

        List<MediaBrowserCompat.MediaItem> albumItems = new ArrayList<>();

        for (Album a : albumList) {
            int songCount = a.getNoOfTracks();
            // Counts of 0 or 1 take the singular string; for example, 1 gives the one-song text
            // and 12 the plural text.
            String songLabel = songCount + " ";
            if (songCount <= 1) {
                songLabel += getString(R.string.bestplayer_info_song_one);
            } else {
                songLabel += getString(R.string.bestplayer_info_song_multi);
            }
            String info = a.getAlbumInfo() + ", " + songLabel;

            MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                    .setMediaId("_album_" + a.getAlbumName())
                    .setTitle(a.getAlbumName())
                    .setSubtitle(info)
                    .setIconUri(Uri.withAppendedPath(AAContentProvider.CONTENT_URI, "album/" + a.getCursorId()));

            albumItems.add(new MediaBrowserCompat.MediaItem(description.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }

        return albumItems;
    }

    /**
     * List all artists
     */
    private List<MediaBrowserCompat.MediaItem> loadArtists() {
        // Follows the same scheme as loadAlbums, with album and song counts in the subtitle and
        // the artist name as the media id suffix.
        List<Artist> artistList = MusicListBuilder.getSortedArtists(this);

        List<MediaBrowserCompat.MediaItem> artistItems = new ArrayList<>();

        for (Artist a : artistList) {
            int albumNoOfTracks = a.getNoOfAlbums();
            String albumNoOfTracksLable = albumNoOfTracks + " ";
            if (albumNoOfTracks <= 1) {
                albumNoOfTracksLable += getString(R.string.bestplayer_info_album_one);
            } else {
                albumNoOfTracksLable += getString(R.string.bestplayer_info_album_multi);
            }

            int songNofOfTracks = a.getNoOfTracks();
            String songNofOfTracksLabel = songNofOfTracks + " ";
            if (songNofOfTracks <= 1) {
                songNofOfTracksLabel += getString(R.string.bestplayer_info_song_one);
            } else {
                songNofOfTracksLabel += getString(R.string.bestplayer_info_song_multi);
            }

            String info = albumNoOfTracksLable + ", " + songNofOfTracksLabel;

            MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                    .setMediaId("_artist_" + a.getArtistName())
                    .setTitle(a.getArtistName())
                    .setSubtitle(info)
                    .setIconUri(Uri.withAppendedPath(AAContentProvider.CONTENT_URI, "artist/" + a.getAlbumId()));

            artistItems.add(new MediaBrowserCompat.MediaItem(description.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }

        return artistItems;
    }

    /**
     * List all folders
     */
    private List<MediaBrowserCompat.MediaItem> loadFolders() {
        // Lists the included folders sorted by name, each as a browsable item whose id carries the
        // folder id for loadFolderChildren.
        List<MediaBrowserCompat.MediaItem> folderItems = new ArrayList<>();

        List<Folder> folderList;
        try {
            AppLocator.getInstance().init(this);
            folderList = AppLocator.getInstance().getGreenDAOHelper().getIncludeFolderNameASC();
            if (folderList == null) {
                folderList = new ArrayList<>();
            }
        } catch (Exception exc) {
            folderList = new ArrayList<>();
        }

        for (Folder folder : folderList) {
            MediaDescriptionCompat.Builder pDesc = new MediaDescriptionCompat.Builder()
                    .setMediaId("_folder_" + folder.getId())
                    .setTitle(folder.getName())
                    .setIconUri(AppUtils.getResourceUri(this, R.drawable.auto_icon_folder));
            folderItems.add(new MediaBrowserCompat.MediaItem(pDesc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }

        return folderItems;
    }

    /**
     * List playlists that contain at least one song
     */
    private List<MediaBrowserCompat.MediaItem> loadPlaylists() {
        // Builds browsable items for user playlists and drops those whose visible song list is
        // empty.
        List<MediaBrowserCompat.MediaItem> playlistItems = new ArrayList<>();

        List<Playlist> playlistList;
        try {
            AppLocator.getInstance().init(this);
            playlistList = AppLocator.getInstance().getGreenDAOHelper().getUserPlaylistList(
                    PlayerPreferences.getPlaylistSortBy(this),
                    PlayerPreferences.isPlaylistSortAscending(this));

            if (playlistList == null) {
                playlistList = new ArrayList<>();
            }
        } catch (Exception e) {
            playlistList = new ArrayList<>();
        }

        List<Playlist> filteredList = new ArrayList<>();

        for (Playlist playlist : playlistList) {
            // The song list is reset so the count reflects the current contents, and the track
            // count is then overwritten with that visible count.
            playlist.resetSongList();
            int noSong = playlist.getSongShowInPlaylist().size();
            if (noSong > 0) {
                playlist.setNoOfTracks(noSong);
                filteredList.add(playlist);
            }
        }

        for (Playlist p : filteredList) {
            int songNofOfTracks = p.getNoOfTracks();
            String songNofOfTracksLabel = songNofOfTracks + " ";
            if (songNofOfTracks <= 1) {
                songNofOfTracksLabel += getString(R.string.bestplayer_info_song_one);
            } else {
                songNofOfTracksLabel += getString(R.string.bestplayer_info_song_multi);
            }

            MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                    .setMediaId("_playlist_" + p.getId())
                    .setTitle(p.getShowedPlaylistName())
                    .setSubtitle(songNofOfTracksLabel);

            playlistItems.add(new MediaBrowserCompat.MediaItem(description.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }

        return playlistItems;
    }

    /**
     * Handled on the playback thread for PLAY_QUEUE_INDEX. When the song cannot be loaded and
     * startPlay is set, TRACK_ENDED is scheduled 500 ms later to move on. TRACK_ENDED passes true
     * again, so a run of unplayable files is skipped one by one until a playable song is found or,
     * with repeat off, the list ends.
     */
    private void openIndex(final int index, final boolean startPlay) {
        if (changeTrack(index))
            play();
        else {
            showToast(R.string.bestplayer_unplayable_file);
            if (startPlay)
                playbackHandler.sendEmptyMessageDelayed(TRACK_ENDED, 500);
        }
    }

    // Converts songs into playable media items; the subtitle shows the album name when flag is FLAG_BROWSABLE,
    // otherwise the artist name
    private List<MediaBrowserCompat.MediaItem> toMediaItems(List<Song> songList, int flag) {

        // Each song item's media id is its database id, which handleDelayedCommandSkip later looks
        // up in currentPlaylist.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // An empty or null list still replaces currentPlaylist, so a later play request finds
        // nothing to play from.
        if (songList == null || songList.isEmpty()) {
            currentPlaylist = songList;
            return mediaItems;
        }

        // The shuffle item, with media id -1, is added only for more than two songs, so 3 songs
        // give 4 items.
        if (songList.size() > 2) {
            // Add "shuffle" item
            MediaDescriptionCompat.Builder pDesc = new MediaDescriptionCompat.Builder()
                    .setMediaId("-1")
                    .setTitle(getString(R.string.android_auto_item_shuffle))
                    .setIconUri(AppUtils.getResourceUri(this, R.drawable.auto_icon_shuffle_all));
            mediaItems.add(new MediaBrowserCompat.MediaItem(pDesc.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }

        for (Song t : songList) {
            MediaDescriptionCompat.Builder pDesc = new MediaDescriptionCompat.Builder()
                    .setMediaId("" + t.getId())
                    .setTitle(t.getTitle());

            if (flag == MediaBrowserCompat.MediaItem.FLAG_BROWSABLE) {
                pDesc.setSubtitle(AppUtils.formatTime(t.getDuration()) + " " + t.getAlbumName());
            } else {
                pDesc.setSubtitle(AppUtils.formatTime(t.getDuration()) + " " + t.getArtistName());
            }

            pDesc.setIconUri(Uri.withAppendedPath(AAContentProvider.CONTENT_URI, "song/" + t.getCursorId()));
            mediaItems.add(new MediaBrowserCompat.MediaItem(pDesc.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }

        // Remembered so a later play request can pick songs from this list
        currentPlaylist = songList;

        return mediaItems;
    }

    /**
     * List songs of a playlist
     */
    private List<MediaBrowserCompat.MediaItem> loadPlaylistChildren(String parentId) {
        // The playlist's own sort type and direction decide the order; a missing playlist gives an
        // empty list.
        long pid = Long.parseLong(parentId.substring("_playlist_".length()));

        Playlist pl;
        List<Song> songList = new ArrayList<>();
        try {
            AppLocator.getInstance().init(this);
            pl = AppLocator.getInstance().getGreenDAOHelper().getPlaylist(pid);
            if (pl != null) {
                songList = AppLocator.getInstance().getGreenDAOHelper().getSongListOfPlaylist(pid, pl.getSortTypeEnum(), pl.isSortAsc());
            }
            if (songList == null) {
                songList = new ArrayList<>();
            }
        } catch (Exception e) {
            songList = new ArrayList<>();
        }

        return toMediaItems(songList, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Replaces any queued PREPARE_NEXT with a single one, so several queue or mode changes cause
     * one preparation on the playback thread.
     */
    private void scheduleNextPrepare() {
        playbackHandler.removeMessages(PREPARE_NEXT);
        playbackHandler.obtainMessage(PREPARE_NEXT).sendToTarget();
    }

    /**
     * Root items for Android Auto
     */
    private List<MediaBrowserCompat.MediaItem> loadRootItems() {
        // play_all and shuffle_all are playable and handled in onPlayFromMediaId; the other ids
        // are browsable and recognised by onLoadChildren.
        List<MediaBrowserCompat.MediaItem> rootItems = new ArrayList<>();

        MediaDescriptionCompat.Builder albumDesc = new MediaDescriptionCompat.Builder()
                .setMediaId("album")
                .setTitle(getString(R.string.bestplayer_tab_album_title))
                .setIconUri(AppUtils.getResourceUri(this, R.drawable.auto_icon_album));
        rootItems.add(new MediaBrowserCompat.MediaItem(albumDesc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        MediaDescriptionCompat.Builder artistDesc = new MediaDescriptionCompat.Builder()
                .setMediaId("artist")
                .setTitle(getString(R.string.bestplayer_tab_artist_title))
                .setIconUri(AppUtils.getResourceUri(this, R.drawable.auto_icon_artist));
        rootItems.add(new MediaBrowserCompat.MediaItem(artistDesc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        MediaDescriptionCompat.Builder playlistDesc = new MediaDescriptionCompat.Builder()
                .setMediaId("playlist")
                .setTitle(getString(R.string.bestplayer_tab_playlist_title))
                .setIconUri(AppUtils.getResourceUri(this, R.drawable.auto_icon_playlist));
        rootItems.add(new MediaBrowserCompat.MediaItem(playlistDesc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        MediaDescriptionCompat.Builder playAllDec = new MediaDescriptionCompat.Builder()
                .setMediaId("play_all")
                .setTitle(getString(R.string.play_all_msg))
                .setIconUri(AppUtils.getResourceUri(this, R.drawable.auto_icon_play_all));
        rootItems.add(new MediaBrowserCompat.MediaItem(playAllDec.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

        MediaDescriptionCompat.Builder shuffleDesc = new MediaDescriptionCompat.Builder()
                .setMediaId("shuffle_all")
                .setTitle(getString(R.string.bestplayer_shuffle_all))
                .setIconUri(AppUtils.getResourceUri(this, R.drawable.auto_icon_shuffle_all));
        rootItems.add(new MediaBrowserCompat.MediaItem(shuffleDesc.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

        MediaDescriptionCompat.Builder trackDesc = new MediaDescriptionCompat.Builder()
                .setMediaId("songs")
                .setTitle(getString(R.string.bestplayer_tab_song_title))
                .setIconUri(AppUtils.getResourceUri(this, R.drawable.auto_icon_all_song));
        rootItems.add(new MediaBrowserCompat.MediaItem(trackDesc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        MediaDescriptionCompat.Builder folderDesc = new MediaDescriptionCompat.Builder()
                .setMediaId("folder")
                .setTitle(getString(R.string.bestplayer_tab_folders_title))
                .setIconUri(AppUtils.getResourceUri(this, R.drawable.auto_icon_folder));
        rootItems.add(new MediaBrowserCompat.MediaItem(folderDesc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        return rootItems;
    }

    /**
     * Removes the first entry with the song's cursorId from each list. Only the playingQueue
     * removal adjusts currentIndex, because the index points into that list.
     */
    private void removeSongFromQueues(Song song) {
        for (int i = 0; i < playingQueue.size(); i++) {
            if (playingQueue.get(i).cursorId == song.cursorId) {
                playingQueue.remove(i);
                adjustCurrentIndex(i);
                break;
            }
        }
        for (int i = 0; i < originalQueue.size(); i++) {
            if (originalQueue.get(i).cursorId == song.cursorId) {
                originalQueue.remove(i);
                break;
            }
        }
    }

    /**
     * Asks getNextIndex, without force, which song to preload, and records it in pendingIndex.
     * That call can reshuffle playingQueue when it wraps in shuffle mode. Any exception returns
     * false and leaves pendingIndex unchanged.
     */
    private boolean prepareNext() {
        synchronized (this) {
            try {
                int nextPosition = getNextIndex(false);
                player.setNextDataSource(getSongUriString(getSongAt(nextPosition)));
                pendingIndex = nextPosition;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns all songs sorted by the song-list preferences, or an empty list when the database
     * gives null or throws.
     */
    private List<Song> getAllSongs() {
        List<Song> songList;
        try {
            AppLocator.getInstance().init(this);
            songList = AppLocator.getInstance().getGreenDAOHelper().getSongList(
                    PlayerPreferences.getSongSortBy(this),
                    PlayerPreferences.isSongSortAscending(this));
            if (songList == null) {
                songList = new ArrayList<>();
            }
        } catch (Exception e) {
            songList = new ArrayList<>();
        }
        return songList;
    }

    /**
     * Appends to both lists, so the new song goes to the end of the play order even with shuffle
     * on.
     */
    public void addSong(Song song) {
        playingQueue.add(song);
        originalQueue.add(song);
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * With shuffle off the songs go to the same position in both lists. With shuffle on,
     * originalQueue gets them at the end and playingQueue gets a shuffled copy at position, so
     * position refers to play order.
     */
    public void addSongsAt(int position, List<Song> songs0) {
        if (shuffleMode == 0) {
            playingQueue.addAll(position, songs0);
            originalQueue.addAll(position, songs0);
        } else {
            originalQueue.addAll(songs0);
            playingQueue.addAll(position, ShuffleUtils.shuffledCopy(songs0));
        }
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Resets the current index through the playback handler. The QUEUE_CHANGED handling, which
     * runs first and synchronously, cancels the notification because the queue is empty.
     */
    public void clearQueue() {
        playingQueue.clear();
        originalQueue.clear();
        setCurrentIndex(-1);
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * With shuffle on the song is placed at position only in play order, and appended to
     * originalQueue.
     */
    public void addSongAt(int position, Song song) {
        playingQueue.add(position, song);
        if (shuffleMode == 0) {
            originalQueue.add(position, song);
        } else {
            originalQueue.add(song);
        }
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Appends to originalQueue as given; with shuffle on, playingQueue receives a shuffled copy
     * instead.
     */
    public void addSongs(List<Song> queue) {
        originalQueue.addAll(queue);
        if (shuffleMode == 0) {
            playingQueue.addAll(queue);
        } else {
            playingQueue.addAll(ShuffleUtils.shuffledCopy(queue));
        }
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Persists and sets the mode without dispatching SHUFFLEMODE_CHANGED or reordering the queue.
     */
    public void storeShuffleMode(int shuffleMode) {
        if (this.shuffleMode != shuffleMode) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("bestplayer_pref_key_shuffle_mode", shuffleMode).apply();
            this.shuffleMode = shuffleMode;
        }
    }

    /**
     * Has the same effect as storeShuffleMode, but assigns the field before writing the
     * preference.
     */
    public void setShuffleModeSilently(int shuffleMode) {
        if (this.shuffleMode != shuffleMode) {
            this.shuffleMode = shuffleMode;
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("bestplayer_pref_key_shuffle_mode", shuffleMode).apply();
        }
    }

    /**
     * Jumps back 10 seconds; seekBy clamps the result at the start of the song.
     */
    private void onSeekSkip() {
        seekBy(-10000);
    }

    private AudioManager getAudioManager() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        return audioManager;
    }

    /**
     * Requests permanent music-stream focus for focusListener. A false result means focus was
     * denied, and play then shows a toast instead of starting.
     */
    private boolean requestAudioFocus() {
        int result = getAudioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void onSleepTimerFired() {
        onQuitOrPauseTimer();
    }

    private void onStopTimerFired() {
        onQuitOrPauseTimer();
    }

    /**
     * Pauses, removes the notification, gives up audio focus and asks the system to stop the
     * service. onDestroy also calls it during teardown.
     */
    private void stopAndRelease() {
        pause();
        notifier.cancelNotification();
        getAudioManager().abandonAudioFocus(focusListener);

        stopSelf();
    }

    // Plays the song with the given media id (a negative id means a random song) from the last browsed list
    private void handleDelayedCommandSkip(String songIdWrapper) {
        // A song id of 0 or above must exist in currentPlaylist, otherwise the request is dropped;
        // a negative id such as -1 from the shuffle item picks a random song. When currentPlaylist
        // matches originalQueue and shuffle is off, a chosen song just plays at its index without
        // rebuilding the queue.
        long songId = Long.parseLong(songIdWrapper);
        if (currentPlaylist != null && !currentPlaylist.isEmpty()) {
            int index = -1;
            if (songId >= 0) {
                for (int i = 0; i < currentPlaylist.size(); i++) {
                    if (currentPlaylist.get(i).getId().longValue() == songId) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) return;
            } else {
                index = 0;
            }

            // Compares ids position by position; a size mismatch or a null id counts as different.
            boolean isQueuesEqual = false;
            if (currentPlaylist.size() == originalQueue.size()) {
                isQueuesEqual = true;
                for (int j = 0; j < currentPlaylist.size(); j++) {
                    Long id1 = currentPlaylist.get(j).getId();
                    Long id2 = originalQueue.get(j).getId();
                    if (id1 == null || !id1.equals(id2)) {
                        isQueuesEqual = false;
                        break;
                    }
                }
            }

            if (isQueuesEqual) {
                if (songId < 0) {
                    // A time-seeded random index, for example 0 to 9 for ten songs, becomes the
                    // first song of the newly shuffled queue.
                    index = new Random(System.currentTimeMillis()).nextInt(currentPlaylist.size());
                    applyShuffleMode(SHUFFLE_MODE_SHUFFLE);
                    openQueue(currentPlaylist, index, true);
                } else {
                    // With shuffle on the queue is reopened, so the chosen song moves to the front
                    // of a fresh shuffle.
                    if (shuffleMode == SHUFFLE_MODE_NONE) {
                        playAtIndex(index, false);
                    } else {
                        openQueue(currentPlaylist, index, true);
                    }
                }

            } else {
                if (songId < 0) {
                    index = new Random(System.currentTimeMillis()).nextInt(currentPlaylist.size());
                    applyShuffleMode(SHUFFLE_MODE_SHUFFLE);
                    openQueue(currentPlaylist, index, true);
                } else {
                    // Choosing a song from a different list turns shuffle off, so that list plays
                    // in its browsed order from that song.
                    applyShuffleMode(SHUFFLE_MODE_NONE);
                    openQueue(currentPlaylist, index, true);
                }
            }
        }
    }

    /**
     * Stops the whole service when the activity is gone. Otherwise a playing song is paused after
     * the notification is told it may leave the foreground, and a paused player has its
     * notification marked stopped.
     */
    private void pauseOrStop() {
        if (StartActivity.activityDestroyed) {
            stopAndRelease();
        } else {
            if (player.isPlaying()) {
                if (notifier != null) {
                    notifier.setForegroundAllowed(false);
                }
                pause();
            } else {
                if (notifier != null)
                    notifier.markStopped();
            }

        }
    }

    /**
     * Handles the custom action ids added in addCustomActions. Favorite, repeat and shuffle
     * refresh the playback state afterwards so that the button icons match.
     */
    private void handleCustomAction(String action, Bundle extra) {
        if ("aa_action_favorit".equals(action)) {
            Song song = getCurrentSong();
            // Compared by reference with the shared empty song, so nothing is toggled when no song
            // is current.
            if (song != Song.EMPTY_SONG) {
                GreenDAOHelper greenDAOHelper = AppLocator.getInstance().getGreenDAOHelper();
                if (greenDAOHelper.isExistSongInFavorites(song.getId())) {
                    greenDAOHelper.removeSongOutFavorite(song.getId());
                } else {
                    greenDAOHelper.addSongToFavorite(song);
                }
                updatePlaybackState();
            }
        } else if ("aa_action_repeat".equals(action)) {
            toggleRepeatMode();
            updatePlaybackState();
        } else if ("aa_action_shuffle".equals(action)) {
            toggleShuffle();
            updatePlaybackState();
        } else if ("aa_action_rewind10s".equals(action)) {
            onSeekSkip();
        } else if ("aa_action_close_noti".equals(action)) {
            pauseOrStop();
        }
    }

    /**
     * Turns shuffle off before opening, so openQueue keeps the library order.
     */
    private void playAll() {
        applyShuffleMode(SHUFFLE_MODE_NONE);
        ArrayList<Song> songList = new ArrayList<>(getAllSongs());
        playSongs(songList, SHUFFLE_MODE_NONE);
    }

    /**
     * Keeps currentIndex valid after entry deletedIndex is removed from playingQueue. An earlier
     * deletion shifts the index down. Deleting the current song selects whatever moved into its
     * slot, or index 0 if it was last; for example, removing C from A, B, C while C is current
     * selects A.
     */
    private void adjustCurrentIndex(int deletedIndex) {
        int cursorIndex = getCurrentIndex();
        if (deletedIndex < cursorIndex) {
            currentIndex = cursorIndex - 1;
        } else if (deletedIndex == cursorIndex) {
            if (playingQueue.size() > deletedIndex) {
                setCurrentIndex(currentIndex);
            } else {
                setCurrentIndex(0);
            }
        }
    }

    /**
     * Publishes originalQueue to the session in the user's order, using song ids as queue ids so
     * that onSkipToQueueItem can find songs by id.
     */
    private void updateQueue() {
        if (mediaSession != null) {
            List<MediaSessionCompat.QueueItem> queues = new ArrayList<>();
            if (originalQueue != null) {
                for (Song t : originalQueue) {
                    MediaDescriptionCompat.Builder pDesc = new MediaDescriptionCompat.Builder()
                            .setMediaId("" + t.getId())
                            .setTitle(t.getTitle())
                            .setIconUri(Uri.withAppendedPath(AAContentProvider.CONTENT_URI, "song/" + t.getCursorId()))
                            .setSubtitle(AppUtils.formatTime(t.getDuration()) + " " + t.getArtistName());
                    queues.add(new MediaSessionCompat.QueueItem(pDesc.build(), t.getId()));
                }
            }
            mediaSession.setQueue(queues);
        }
    }

    /**
     * Clears pending messages and quits both threads before releasing the player, so queued
     * messages are dropped first. The player field is nulled so that the null-checked accessors
     * return idle values.
     */
    private void releaseResources() {
        playbackHandler.removeCallbacksAndMessages(null);
        playbackThread.quit();
        queueSaveHandler.removeCallbacksAndMessages(null);
        queueSaveThread.quit();
        player.release();
        player = null;
        mediaSession.release();
    }

    // Restores the saved queue once before the first command runs; commands that arrive while
    // the queue is being restored are retried shortly after
    @SuppressLint("CheckResult")
    private void handleCommand(String action) {
        // mode 0 starts a restore, mode 1 retries later because a restore is running, and mode 2
        // runs the action now.
        int mode = 2;
        if (!queueRestored) {
            synchronized (stateLock) {
                // Checked again under the lock, because two callers can both see queueRestored as
                // false and only the first may start the restore. A non-empty queue means there is
                // nothing to restore.
                if (!queueRestored && playingQueue.isEmpty()) {
                    if (restoringQueue) {
                        mode = 1;
                    } else {
                        restoringQueue = true;
                        mode = 0;
                    }
                } else {
                    queueRestored = true;
                }
            }
        }

        if (mode == 0) {
            // Listeners are told that a restore has started; restoreQueue sends the matching end
            // broadcast.
            Intent intent = new Intent(ACTION_START_RESTORE_QUEUE);
            intent.setPackage("com.talrera.music.mp3");
            sendBroadcast(intent);

            // The restore runs on an io thread, and the action is handled on the main thread
            // afterwards, even after an error, so the command acts on the restored queue.
            Observable.create(emitter -> restoreQueue(emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> onCommandSuccess(action, result),
                            error -> onCommandError(action, error)
                    );

        } else if (mode == 1) {
            if (action != null) {
                // The Handler uses the calling thread's looper. A null action, as sent for
                // INIT_NOTIFER_2, is not retried.
                new Handler().postDelayed(() -> handleDelayedCommand(action), 200);
            }
        } else {
            handleAction(action);
        }
    }

    /**
     * Loads the saved shuffle and repeat modes, announces them, and posts INIT_NOTIFER_2. The
     * playback thread then calls handleCommand(null), which starts the queue restore without
     * waiting for a command.
     */
    private void initNotifier2() {
        shuffleMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("bestplayer_pref_key_shuffle_mode", 0);
        repeatMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("bestplayer_pref_key_repeat_mode", 0);
        dispatchChange(SHUFFLEMODE_CHANGED);
        dispatchChange(REPEATMODE_CHANGED);
        playbackHandler.removeMessages(INIT_NOTIFER_2);
        playbackHandler.sendEmptyMessage(INIT_NOTIFER_2);
    }

    /**
     * Stores the current song's cursorId, which restoreQueue looks up in the saved originalQueue,
     * and sets the stored queue position to -1.
     */
    private void savePlaybackPosition() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit()
                .putInt("bestplayer_pref_key_position", -1)
                .putInt("bestplayer_pref_key_saved_cur_song_id", getCurrentSong().cursorId)
                .apply();
    }

    /**
     * Builds the player source from the song's cursorId, not from its data path as
     * prepareCurrentSong does.
     */
    private static String getSongUriString(Song song) {
        return ArtworkHelper.getSongFileUri(song.cursorId).toString();
    }

    /**
     * Called by QueueSaveHandler on the background thread and directly after updateSongs; writes
     * both lists so that restoreQueue can rebuild them.
     */
    private void saveQueue() {
        QueueStore queueStore = QueueStore.getInstance(this);
        queueStore.saveQueues(playingQueue, originalQueue);
    }

    /**
     * The service's own reaction to each event; dispatchChange calls it before broadcasting to
     * widgets. Events not listed, such as the shuffle and repeat changes, need no work here.
     */
    private void handleStateChange(final String what) {
        switch (what) {
            case PLAYSTATE_CHANGED: {
                updateNotification();
                updatePlaybackState();
                final boolean isPlaying = isPlaying();
                // Saving only when paused past position 0 lets a later restore resume at the
                // paused spot.
                if (!isPlaying && getPosition() > 0) {
                    savePositionInTrack();
                }
                scrobbler.onPlayStateChanged(isPlaying);
                break;
            }
            case QUEUE_CHANGED:
                updateMediaMetadata();  // because playing queue size might have changed
                saveQueueAndPosition();
                if (playingQueue.size() > 0) {
                    // A changed queue can change which song comes next, so the next song is
                    // prepared again.
                    scheduleNextPrepare();
                } else {
                    notifier.cancelNotification();
                }
                updateQueue();
                break;
            case SEEKTO_CHANGED:
                updatePlaybackState();
                break;
            case META_CHANGED: {
                updateNotification();
                updateMediaMetadata();
                savePlaybackPosition();
                savePositionInTrack();
                final Song currentSong = getCurrentSong();
                // Each META_CHANGED adds the new song to the history as soon as it becomes
                // current.
                AppLocator.getInstance().getGreenDAOHelper().addSongHistory(currentSong.cursorId);
                // The play count goes to the song that is ending, so the half-played check must
                // run before onSongChanged resets the counter.
                if (this.scrobbler.isPlayedHalf()) {
                    PlayHistory.getInstance(this).increasePlayCount(this.scrobbler.getSong().cursorId);
                }
                this.scrobbler.onSongChanged(currentSong);
                break;
            }
            case MEDIASTORE_CHANGED:
                updateNotification();
                break;
            default:
                break;
        }
    }

    /**
     * Maps intent actions to playback calls; null and unknown actions are ignored.
     */
    private void handleAction(String action) {
        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_PAUSE:
                pause();
                break;
            case ACTION_QUIT:
                stopAndRelease();
                break;
            case ACTION_TOGGLE_PAUSE:
                if (isPlaying()) pause();
                else play();
                break;
            case ACTION_SHUFFLE_MODE:
                toggleShuffle();
                break;
            case ACTION_QUIT_OR_PAUSE:
                pauseOrStop();
                break;
            case "com.talrera.music.mp3.pre10s":
                onSeekSkip();
                break;
            case ACTION_REPEAT_MODE:
                toggleRepeatMode();
                break;
            // Rewind moves to the previous song with force, rather than seeking back within the
            // song.
            case ACTION_REWIND:
                playPrevious(true);
                break;
            case ACTION_QUIT_OR_PAUSE_TIMER:
                onQuitOrPauseTimer();
                break;
            case ACTION_PLAY:
                play();
                break;
            case ACTION_SKIP:
                playNext(true);
                break;
            case ACTION_STOP:
                pauseOrStop();
                break;
            case "com.talrera.music.mp3.removenotify":
                onNotificationRemoved();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on an io thread and picks one of three queue sources: a previous service instance,
     * storage keyed by the saved current song, or storage keyed by a saved index. The result is
     * applied only when both lists are non-empty, equal in size, and a position was found. The end
     * broadcast and flag reset run after both success and failure.
     */
    private void restoreQueue(ObservableEmitter emitter) {
        try {
            ArrayList<Song> restoredQueue;
            ArrayList<Song> restoredOriginalQueue;
            int restoredPosition;

            if (instance != null) {
                Log.d("MusicPlayer", "restore playing queue from old instance");
                restoredQueue = new ArrayList<>(instance.playingQueue);
                restoredOriginalQueue = new ArrayList<>(instance.originalQueue);
                restoredPosition = instance.currentIndex;
                instance = null;
            } else {
                restoredOriginalQueue = QueueStore.getInstance(this).getOriginalQueue();
                // A non-zero saved id means the current song is found by cursorId in the stored
                // originalQueue.
                int dbCurrentSongId = PreferenceManager.getDefaultSharedPreferences(this).getInt("bestplayer_pref_key_saved_cur_song_id", 0);
                if (dbCurrentSongId != 0) {
                    restoredPosition = -1;
                    for (int i = 0; i < restoredOriginalQueue.size(); i++)
                        if (restoredOriginalQueue.get(i).cursorId == dbCurrentSongId) {
                            restoredPosition = i;
                            break;
                        }

                    if (restoredPosition != -1) {
                        restoredQueue = new ArrayList<>(restoredOriginalQueue);
                        // A saved shuffle builds a new shuffle with the current song first, so the
                        // earlier shuffled order is not restored on this path.
                        int restoredShuffleMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("bestplayer_pref_key_shuffle_mode", SHUFFLE_MODE_NONE);
                        if (restoredShuffleMode == SHUFFLE_MODE_SHUFFLE) {
                            // Shuffle the queue and put the current song at the top
                            ShuffleUtils.shuffleWithCurrentFirst(restoredQueue, restoredPosition);
                            restoredPosition = 0;
                        }

                    } else {
                        restoredQueue = new ArrayList<>();
                    }
                } else {
                    // Without a saved song id, the stored index and stored playing queue are used
                    // as they are.
                    restoredPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("bestplayer_pref_key_position", -1);
                    if (restoredPosition != -1) {
                        restoredQueue = QueueStore.getInstance(this).getPlayingQueue();
                    } else {
                        restoredQueue = new ArrayList<>();
                    }
                }
            }

            // Read before the queue is applied, so the song can resume at its in-track position
            // once it is prepared.
            int restoredSeekPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("bestplayer_pref_key_position_in_track", -1);

            // A size mismatch means the two stored lists disagree, so nothing is applied and the
            // queue stays empty.
            if (restoredQueue.size() > 0 && restoredQueue.size() == restoredOriginalQueue.size()
                    && restoredPosition != -1) {
                // The queues, the index and the preparation change together under the service
                // lock, the same lock that prepareCurrentSong, changeTrack and prepareNext take.
                synchronized (this) {
                    originalQueue = restoredOriginalQueue;
                    playingQueue = restoredQueue;
                    currentIndex = restoredPosition;
                    prepareCurrentSong();
                }
                scheduleNextPrepare();

                // Only positive positions seek. Called from this io thread, seekTo runs directly
                // and also schedules a position save.
                if (restoredSeekPosition > 0) {
                    seekTo(restoredSeekPosition);
                }

                // The full META_CHANGED handling is deferred to the first play(), while widgets
                // are told now.
                pendingMetaChanged = true;
                broadcastWidgets(META_CHANGED);
                updateQueue();
            }

            // Widgets get QUEUE_CHANGED even when nothing was restored, so they redraw from the
            // current state.
            broadcastWidgets(QUEUE_CHANGED);
            emitter.onNext(Boolean.TRUE);

        } catch (Exception error) {
            DebugLog.loge(error);
            emitter.onError(error);
        }

        Intent intent = new Intent(ACTION_END_RESTORE_QUEUE);
        intent.setPackage("com.talrera.music.mp3");
        sendBroadcast(intent);

        // Marks the restore as finished, so later commands in handleCommand run directly.
        queueRestored = true;
        restoringQueue = false;
        emitter.onComplete();
    }

    /**
     * Runs the deferred action on the main thread and then refreshes all widgets against the
     * restored queue.
     */
    private void onCommandSuccess(String action, Object success) {
        handleAction(action);
        AppUtils.updateAllWidgets(PlaySongService.this);
    }

    /**
     * Clears restoringQueue so a later command can try the restore again, still runs the action on
     * whatever queue exists, and logs the cause.
     */
    private void onCommandError(String action, Throwable e) {
        restoringQueue = false;

        try {
            handleAction(action);
        } catch (Exception error) {
            DebugLog.loge(error);
        }
        logError(e);
    }

    /**
     * Skipped once onDestroy has set destroyed, because the 200 ms delay can outlast the service.
     */
    private void handleDelayedCommand(String action) {
        if (!isDestroyed()) {
            handleCommand(action);
        }
    }

    private static void logError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private void showToast(int msgIdRes) {
        AppUtils.showToastResource(this, msgIdRes);
    }

    /**
     * Replaces entries whose id matches an updated song, the first match in each list, without
     * changing positions. It emits true only for a non-empty list; an empty or null list completes
     * without a value, so onSongsReplaced is not called.
     */
    private void replaceSongsInQueues(List list, ObservableEmitter emitter) {
        if (list != null && !list.isEmpty()) {
            try {
                for (Song song : (List<Song>) list) {
                    for (int i = 0; i < originalQueue.size(); i++) {
                        if (originalQueue.get(i).getId().equals(song.getId())) {
                            originalQueue.set(i, song);
                            break;
                        }
                    }
                    for (int i = 0; i < playingQueue.size(); i++) {
                        if (playingQueue.get(i).getId().equals(song.getId())) {
                            playingQueue.set(i, song);
                            break;
                        }
                    }
                }
                emitter.onNext(Boolean.TRUE);
            } catch (Exception error) {
                DebugLog.loge(error);
                emitter.onError(error);
            }
        }
        emitter.onComplete();
    }

    /**
     * Persists the updated queues only when replacements were made.
     */
    private void onSongsReplaced(Boolean replaced) {
        if (replaced) {
            saveQueue();
            onChangeNotified(PLAYSTATE_CHANGED);
        }
    }

    /**
     * The replacement runs on an io thread, and the save then runs on the main thread.
     */
    @SuppressLint("CheckResult")
    public void updateSongs(List<Song> songs) {
        Observable.<Boolean>create(emitter -> replaceSongsInQueues(songs, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(replaced -> onSongsReplaced(replaced), error -> logError(error));
    }

    /**
     * Creates the session with a media button receiver, routes its callbacks to service methods
     * and activates it. Callbacks can arrive on the main thread, where play and seekTo repost
     * themselves to the playback thread.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiverComponent = new ComponentName(getApplicationContext(), PlayButtonReceiver.class);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiverComponent);
        // The pending intent delivers ACTION_MEDIA_BUTTON to PlayButtonReceiver and is also set as
        // the session's media button receiver below.
        PendingIntent mediaButtonReceiverPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, AppUtils.withMutableFlag(0));

        mediaSession = new MediaSessionCompat(this, "Phonograph",
                mediaButtonReceiverComponent, mediaButtonReceiverPendingIntent);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onStop() {
                pauseOrStop();
            }

            @Override
            public void onSkipToNext() {
                playNext(true);
            }

            @Override
            public void onSkipToPrevious() {
                playPreviousOrRestart(true);
            }

            @Override
            public void onSeekTo(long pos) {
                seekTo((int) pos);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Passes the current playing state to PlayButtonReceiver in the state extra.
                mediaButtonEvent.putExtra("state", isPlaying());
                boolean result = PlayButtonReceiver.handleMediaButton(PlaySongService.this, mediaButtonEvent, true);
                return result;
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // The two root shortcuts are matched first; any other id is a song id, or -1 from
                // a browsed list.
                if (mediaId.equals("play_all")) {
                    playAll();
                } else if (mediaId.equals("shuffle_all")) {
                    shuffleAll();
                } else {
                    handleDelayedCommandSkip(mediaId);
                }
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                // An empty voice query resumes the current song.
                if (query == null || query.isEmpty()) {
                    play();

                } else {
                    if (playingQueue != null && playingQueue.size() > 0) {
                        // Searches playingQueue, ignoring case, for the first title that contains
                        // the query; for example, love matches Lovely Day. With no match a random
                        // queue song plays, and an empty queue ignores the query.
                        query = query.toLowerCase();
                        int position = -1;
                        for (int i = 0; i < playingQueue.size(); i++) {
                            Song song = playingQueue.get(i);
                            if (song != null && song.getTitle() != null) {
                                if (song.getTitle().toLowerCase().contains(query)) {
                                    position = i;
                                    break;
                                }
                            }
                        }
                        if (position < 0) {
                            // Song not found, play a random one
                            int index = new Random(System.currentTimeMillis()).nextInt(playingQueue.size());
                            playAtIndex(index, false);
                        } else {
                            playAtIndex(position, false);
                        }
                    }

                }
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                handleCustomAction(action, extras);
            }

            @Override
            public void onSkipToQueueItem(long queueId) {
                if (playingQueue != null) {
                    for (int i = 0; i < playingQueue.size(); i++) {
                        Song track = playingQueue.get(i);
                        if (track.getId().longValue() == queueId) {
                            playAtIndex(i, false);
                            break;
                        }
                    }
                }
            }
        });

        // The flags make the session deliver media buttons and transport controls to the callback
        // above.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(mediaButtonReceiverPendingIntent);
        mediaSession.setActive(true);
    }

    /**
     * On Android 12 and above, and only when called on the main thread, puts the notification in
     * the foreground before playback starts if it is not already there.
     */
    private void ensureForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Looper.myLooper() == Looper.getMainLooper()) {
            PlaybackNotification notification = this.notifier;
            if (notification != null && !notification.isForeground()) {
                notifier.showForeground();
            }
        }
    }

    /**
     * Returned from onBind for in-app clients; getService exposes the running service object.
     */
    public class LocalBinder extends Binder {
        public PlaySongService getService() {
            return PlaySongService.this;
        }
    }

    /**
     * Runs on playbackThread and holds the service weakly, so a pending message does not keep a
     * destroyed service reachable; messages that arrive after it is collected are dropped.
     */
    private static final class PlaybackHandler extends Handler {

        /**
         * Current ducking volume, shared by the fade-in and fade-out steps so that each direction
         * continues from where the other stopped.
         */
        private float volume = 1.0f;
        private final WeakReference<PlaySongService> mService;

        public PlaybackHandler(final PlaySongService service, final Looper looper) {
            super(looper);
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            final PlaySongService service = mService.get();
            if (service == null) {
                return;
            }

            switch (msg.what) {
                case RELEASE_WAKELOCK:
                    service.releaseWakeLock();
                    break;

                case TRACK_ENDED:
                    // With repeat off, the last song ends by staying current at position 0 and
                    // reporting the changed play state, instead of advancing.
                    if (service.getRepeatMode() == repeatModeNone && service.isLastSong()) {
                        service.notifyChange(PLAYSTATE_CHANGED);
                        service.seekTo(0);
                    } else {
                        // Passing true for forNotification means a failed load schedules another
                        // TRACK_ENDED, skipping unplayable songs.
                        service.playNextIndex(false, true);
                    }
                    // This releases the wake lock taken for 30 s in onTrackCompleted, once the track
                    // change has been handled.
                    sendEmptyMessage(RELEASE_WAKELOCK);
                    break;

                case TRACK_WENT_TO_NEXT:
                    // Sent when the player has switched to the preloaded source. At the end of the
                    // list with repeat off, playback is paused and rewound instead.
                    if (service.getRepeatMode() == repeatModeNone && service.isLastSong()) {
                        service.pause();
                        service.seekTo(0);
                        break;
                    }
                    // prepareNext recorded pendingIndex when it handed over the source that is now
                    // playing, so that index becomes current, and the song after it is then
                    // preloaded.
                    service.currentIndex = service.pendingIndex;
                    service.prepareNext();
                    service.notifyChange(META_CHANGED);
                    break;

                case PLAY_QUEUE_INDEX:
                    // arg2 of 1 comes from playAtIndex with fromNotification set to true, and
                    // enables the automatic skip on failure.
                    service.openIndex(msg.arg1, msg.arg2 == 1);
                    break;

                case PREPARE_NEXT:
                    service.prepareNext();
                    break;

                case SET_CURRENT_INDEX:
                    // Loads the new index without starting it, then reports the play state.
                    service.changeTrack(msg.arg1);
                    service.notifyChange(PLAYSTATE_CHANGED);
                    break;

                case FOCUS_CHANGE:
                    switch (msg.arg1) {
                        case AudioManager.AUDIOFOCUS_GAIN: {
                            // Resumes only if a transient loss had paused playing audio and the
                            // notification is in the foreground; a fade-in then brings the volume
                            // back up.
                            if (!service.isPlaying() && service.resumeOnFocus && service.isNotifierActive()) {
                                service.play();
                            }
                            service.resumeOnFocus = false;
                            removeMessages(AUDIO_FADE_OUT);
                            sendEmptyMessage(AUDIO_FADE_IN);
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_LOSS: {
                            // A permanent loss pauses, which also clears resumeOnFocus.
                            service.pause();
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                            final boolean wasPlaying = service.isPlaying();
                            service.pause();
                            // Set after pause(), because pause() resets resumeOnFocus to false.
                            service.resumeOnFocus = wasPlaying;
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                            removeMessages(AUDIO_FADE_IN);
                            sendEmptyMessage(AUDIO_FADE_OUT);
                            break;
                        }
                        default:
                    }
                    break;

                case AUDIO_FADE_OUT:
                    // Ducks in 0.05 steps every 10 ms down to a floor of 0.2, about 16 steps from
                    // full volume. With ducking disabled the volume stays at 1.
                    if (ColorSettings.getInstance(service).audioDucking()) {
                        volume -= 0.05f;
                        if (volume > 0.2f) {
                            sendEmptyMessageDelayed(AUDIO_FADE_OUT, 10);
                        } else {
                            volume = 0.2f;
                        }
                    } else {
                        volume = 1f;
                    }
                    service.player.setVolume(volume);
                    break;

                case AUDIO_FADE_IN:
                    // Rises by 0.03 every 10 ms until capped at 1.0, about 27 steps up from the
                    // 0.2 floor.
                    if (ColorSettings.getInstance(service).audioDucking()) {
                        volume += 0.03f;
                        if (volume < 1.0f) {
                            sendEmptyMessageDelayed(AUDIO_FADE_IN, 10);
                        } else {
                            volume = 1.0f;
                        }
                    } else {
                        volume = 1f;
                    }
                    service.player.setVolume(volume);
                    break;

                case INIT_NOTIFER_2:
                    // A null action makes handleCommand only start the queue restore.
                    service.handleCommand(null);
                    break;

                // Posted by play() from the main thread, so the actual start runs here on the
                // playback thread.
                case PLAY_ON_MAIN_THREAD:
                    service.play();
                    break;

                case SEEK_ON_MAIN_THREAD:
                    // Posted by seekTo from the main thread, so the seek runs here with the player
                    // lock held off the main thread.
                    service.seekTo(msg.arg1);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles SAVE_QUEUES on the low-priority queueSaveThread, which keeps queue writes off the
     * main and playback threads.
     */
    private static final class QueueSaveHandler extends Handler {
        private final WeakReference<PlaySongService> mService;

        QueueSaveHandler(final PlaySongService service, final Looper looper) {
            super(looper);
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            final PlaySongService service = mService.get();
            if (msg.what == SAVE_QUEUES) {
                service.saveQueue();
            }
        }
    }

    // Saves the position in the track shortly after a seek
    private class ProgressUpdater implements Runnable {

        private Handler handler;

        ProgressUpdater(Handler handler) {
            this.handler = handler;
        }

        /**
         * Removing the pending run first means that rapid seeks produce one save, 500 ms after the
         * last seek.
         */
        void schedule() {
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500);
        }

        @Override
        public void run() {
            savePositionInTrack();
            onChangeNotified(PLAYSTATE_CHANGED);
        }
    }

    // Stores the played position and starts preparing the next song near the end of the current one
    public class DurationChecker implements Runnable {
        /**
         * Consecutive 100 ms ticks seen while paused; startPositionTracking resets it.
         */
        private int idleTicks = 0;

        @Override
        public void run() {
            boolean isPlaying = isPlaying();
            // While playing, each tick writes the current position for the song's cursorId, which
            // play() reads back when the resume-position setting is on.
            if (isPlaying) {
                if (getCurrentSong() != null) {
                    AppLocator.getInstance().getGreenDAOHelper().addSongInPlayedPosition(
                            getCurrentSong().cursorId,
                            getPosition());
                }
            }

            if (!isPlaying) {
                // One tick is about 100 ms, so stop after about 2 seconds of pause
                if (++idleTicks >= 20) {
                    Log.d("MusicPlayer", "currentDurationRunnable quit because player is pause");
                    return;
                }
            }

            // Within the last 5 seconds the player is told to fade out and the loop stops; for
            // example, at 195500 of 200000 ms, 4500 ms remain. Otherwise the loop runs again in
            // 100 ms. With no player both values are 0, so the loop ends at once.
            if ((getDuration() - getPosition()) <= 5 * 1000) {
                if (player != null) {
                    player.fadeOut();
                }
                if (positionHandler != null) {
                    positionHandler.removeCallbacksAndMessages(null);
                }
            } else {
                if (positionHandler != null) {
                    positionHandler.postDelayed(this, 100);
                }
            }
        }

        public void resetIdleTicks() {
            idleTicks = 0;
        }
    }

    public void onSeekPositionChanged() {
        notifyChange(SEEKTO_CHANGED);
    }

    /**
     * Timed acquire; because reference counting is off, one releaseWakeLock ends it early.
     */
    public void acquireWakeLock(long timeout) {
        wakeLock.acquire(timeout);
    }

    /**
     * Releases only a lock that is held, since the timed acquire may already have expired.
     */
    public void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void postOnUiHandler(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Pauses only when playing, then waits up to 300 ms on the calling thread for the player to
     * report paused before announcing PLAYSTATE_CHANGED. resumeOnFocus is cleared in both cases.
     */
    public void pause() {
        resumeOnFocus = false;
        if (isPlaying()) {
            player.pause();
            waitForState(300, true);
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    // Restarts the song if more than 10 seconds were played, otherwise goes to the previous one
    public void playPreviousOrRestart(boolean force) {
        // For example, at 12000 ms the song restarts, and at 8000 ms the previous song plays.
        if (getPosition() > 10000) {
            seekTo(0);
        } else {
            playPrevious(force);
        }
    }

    /**
     * force marks a user request: in shuffle mode it wraps like repeat-all, and at the end of the
     * list with repeat off it shows a toast.
     */
    public void playNext(boolean force) {
        playAtIndexPending(getNextIndex(force));
    }

    /**
     * Returns the next playingQueue index, or -1 when there is none. Shuffle with force follows
     * the repeat-all rules whatever repeatMode is.
     */
    public int getNextIndex(boolean force) {
        int nxt = getCurrentIndex() + 1;
        int fn = repeatMode;
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE && force) {
            fn = repeatModeAll;
        }
        switch (fn) {
            case repeatModeAll:
                // Wrapping while shuffled reshuffles playingQueue in place, keeping the current
                // song at the end so currentIndex still points to it, even when called from
                // prepareNext with force false. Merely preparing the next source can therefore
                // reorder the queue.
                if (isLastSong()) {
                    // For example, with five songs and the last one current, the current song is
                    // moved to the front of a new shuffle and then back to index 4, and playback
                    // continues at index 0.
                    if (shuffleMode == SHUFFLE_MODE_SHUFFLE && getCurrentIndex() >= 0) {
                        ShuffleUtils.shuffleWithCurrentFirst(playingQueue, getCurrentIndex());
                        playingQueue.add(playingQueue.remove(0));
                    }
                    nxt = 0;
                }
                break;
            case repeatModeOne:
                // An automatic advance in repeat-one replays the current index; a forced skip
                // moves on and wraps at the end.
                if (!force) {
                    nxt = getCurrentIndex();
                } else if (isLastSong()) {
                    if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
                        // Wrapping here reshuffles the whole list without keeping any song in
                        // place, which is what index -1 requests.
                        ShuffleUtils.shuffleWithCurrentFirst(playingQueue, -1);
                    }
                    nxt = 0;
                }
                break;
            default:
                // With repeat off, the last song has no successor, so -1 is returned and
                // playAtIndex or playAtIndexPending ignore it.
                if (isLastSong()) {
                    if (force) {
                        showToast(R.string.bestplayer_msg_last_song);
                    }
                    nxt = -1;
                }
                break;
        }
        return nxt;
    }

    public void playNextIndex(boolean force, boolean forNotification) {
        int index = getNextIndex(force);
        playAtIndex(index, forNotification);
    }

    public void playPrevious(boolean force) {
        playAtIndexPending(getPreviousIndex(force));
    }

    /**
     * Returns the previous index. Repeat-all and forced shuffle wrap from 0 to the last index, for
     * example 0 becomes 4 with five songs. Repeat-one without force stays on the current index,
     * and with repeat off the first song stays at 0 while a forced call shows a toast.
     */
    public int getPreviousIndex(boolean force) {
        int np = getCurrentIndex() - 1;
        int fn = repeatMode;
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE && force) {
            fn = repeatModeAll;
        }

        switch (fn) {
            case repeatModeAll:
                if (np < 0) {
                    np = getQueue().size() - 1;
                }
                break;
            case repeatModeOne:
                if (!force) {
                    np = getCurrentIndex();
                } else {
                    if (np < 0) {
                        np = getQueue().size() - 1;
                    }
                }
                break;
            default:
                if (np < 0) {
                    if (force) {
                        showToast(R.string.bestplayer_msg_first_song);
                    }
                    np = 0;
                }
                break;
        }
        return np;
    }

    public void playSongs(ArrayList<Song> models, int shuffle) {
        // In shuffle mode a random start song is chosen. openQueue then moves it to the
        // front of the shuffled queue.
        if (models != null && !models.isEmpty()) {
            if (shuffle == SHUFFLE_MODE_SHUFFLE) {
                int startPosition = 0;
                if (!models.isEmpty()) {
                    startPosition = new Random().nextInt(models.size());
                }
                applyShuffleMode(shuffle);
                openQueue(models, startPosition, false);
            } else {
                openQueue(models, 0, false);
            }

            // When called on the main thread, play posts PLAY_ON_MAIN_THREAD behind the
            // SET_CURRENT_INDEX message from openQueue, so the song is prepared before it starts.
            play();
        } else {
            showToast(R.string.bestplayer_playlist_is_empty);
        }
    }

    /**
     * Ignores null and empty lists and out-of-range start positions. Both lists become copies of
     * queue, and in shuffle mode the start song moves to the front and position becomes 0.
     * QUEUE_CHANGED is announced before the posted index change is handled on the playback thread.
     */
    public void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        if (queue != null && !queue.isEmpty() && startPosition >= 0 && startPosition < queue.size()) {
            originalQueue = new ArrayList<>(queue);
            playingQueue = new ArrayList<>(originalQueue);
            int position = startPosition;
            if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
                ShuffleUtils.shuffleWithCurrentFirst(playingQueue, startPosition);
                position = 0;
            }
            if (startPlaying) {
                playAtIndexPending(position);
            } else {
                setCurrentIndex(position);
            }
            notifyChange(QUEUE_CHANGED);
        }
    }

    /**
     * -1, the no-next-song value, is ignored. A newer request replaces any pending
     * PLAY_QUEUE_INDEX, so only the last of several quick requests plays.
     */
    public void playAtIndex(final int index, boolean fromNotification) {
        if (index == -1) {
            return;
        }
        ensureForegroundService();
        playbackHandler.removeMessages(PLAY_QUEUE_INDEX);
        playbackHandler.obtainMessage(PLAY_QUEUE_INDEX, index, fromNotification ? 1 : 0).sendToTarget();
    }

    // Rebuilds the playing queue from the original order, shuffling it again if needed
    public void rebuildQueue(final int startPosition, boolean startPlaying) {
        // Unlike openQueue, this sends no QUEUE_CHANGED, so callers announce the change
        // themselves.
        this.playingQueue = new ArrayList<>(originalQueue);
        int position = startPosition;
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            ShuffleUtils.shuffleWithCurrentFirst(playingQueue, startPosition);
            position = 0;
        }

        if (startPlaying) {
            playAtIndexPending(position);
        } else {
            setCurrentIndex(position);
        }
    }

    /**
     * Returns null once the player has been released.
     */
    public AudioEffectController getAudioEffects() {
        return player != null ? player.getAudioEffects() : null;
    }

    public AudioEffectController recreateAudioEffects() {
        return (player != null) ? player.recreateAudioEffects() : null;
    }

    public void releaseAudioEffects() {
        if (player != null) {
            player.releaseAudioEffects();
        }
    }

    /**
     * The session state is refreshed only while playing, because controllers extrapolate the
     * position from the speed.
     */
    public void setPlaybackSpeed(final float value) {
        if (player != null) {
            player.setSpeed(value);
            if (player.isPlaying()) updatePlaybackState();
        }
    }

    public float getPlaybackSpeed() {
        return (player != null) ? player.getSpeed() : 1.0f;
    }

    /**
     * position indexes originalQueue. Without shuffle, playingQueue is rebuilt from it and a later
     * current index shifts down. With shuffle, the first entry with the same cursorId is removed
     * from playingQueue. Only a queue save is scheduled, with no QUEUE_CHANGED.
     */
    public void removeQueueItem(int position) {
        if (originalQueue == null || position >= originalQueue.size())
            return;

        Song temp = originalQueue.remove(position);

        if (shuffleMode == 0) {
            playingQueue = new ArrayList<>(originalQueue);
            if (currentIndex > position) {
                currentIndex--;
            }
        } else {
            // Find the removed song in the shuffled queue
            for (int i = 0; i < playingQueue.size(); i++) {
                if (playingQueue.get(i).cursorId == temp.cursorId) {
                    playingQueue.remove(i);
                    if (i < currentIndex) {
                        currentIndex--;
                    }
                    break;
                }
            }
        }

        scheduleQueueSave();
    }

    @Override
    public void onTrackCompleted() {
        // Held for up to 30 s while TRACK_ENDED is handled; the handler releases it straight
        // afterwards.
        acquireWakeLock(30000);
        playbackHandler.sendEmptyMessage(TRACK_ENDED);
    }

    @Override
    public void onPlaybackError(boolean needResume) {
        // The engine reports whether playback should restart after its error.
        if (needResume) play();
    }

    public int getQueueSize() {
        return playingQueue == null ? 0 : playingQueue.size();
    }

    /**
     * Returns the live list; changes made through it do not trigger the QUEUE_CHANGED handling.
     */
    public ArrayList<Song> getQueue() {
        return playingQueue;
    }

    public ArrayList<Song> getOriginalQueue() {
        return originalQueue;
    }

    /**
     * Removes the song by cursorId and announces QUEUE_CHANGED, which saves the queue and prepares
     * the next song again.
     */
    public void removeSong(Song temp) {
        removeSongFromQueues(temp);

        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Announces a single QUEUE_CHANGED for the whole batch; an empty or null list does nothing.
     */
    public void removeSongs(List<Song> temps) {
        if (temps != null && temps.size() > 0) {
            for (Song temp : temps) {
                removeSongFromQueues(temp);
            }

            notifyChange(QUEUE_CHANGED);
        }
    }

    /**
     * @return The current playing position in queue
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * @return The position of the current song in the original (unshuffled) queue
     */
    public int getDisplayIndex() {
        // For example, with shuffle on and the current song at playing index 0 but index 3 in
        // originalQueue, this returns 3. A song missing from originalQueue gives -1.
        int index = -1;
        if (currentIndex >= 0 && currentIndex < playingQueue.size() && shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            index = originalQueue.indexOf(playingQueue.get(currentIndex));
        } else {
            index = currentIndex;
        }
        return index;
    }

    public Song getCurrentSong() {
        return getSongAt(getCurrentIndex());
    }

    /**
     * Out-of-range indexes, including -1, give the shared Song.EMPTY_SONG instead of throwing.
     */
    public Song getSongAt(int i) {
        if (i >= 0 && i < getQueue().size()) {
            return getQueue().get(i);
        }
        return Song.EMPTY_SONG;
    }

    public int getPosition() {
        return player != null ? player.position() : 0;
    }

    /**
     * From the main thread the seek is posted to the playback thread, and the requested position
     * is returned before the seek happens. Elsewhere it restarts tracking when playing, seeks
     * under the lock, schedules a position save in 500 ms and announces SEEKTO_CHANGED; an
     * exception returns -1.
     */
    public int seekTo(int position) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendHandlerMessage(SEEK_ON_MAIN_THREAD, position, 0, null);
            return position;
        }
        if (isPlaying()) {
            startPositionTracking();
        }
        int result;
        synchronized (this) {
            try {
                result = player.seek(position);
                progressUpdater.schedule();
                onSeekPositionChanged();
            } catch (Exception e) {
                return -1;
            }
        }
        return result;
    }

    /**
     * Enabling reuses an existing detector after a reset and attaches a listener that skips to the
     * next song on a shake during playback; disabling stops the detector.
     */
    public void setShakeGesture(boolean isEnable) {
        if (isEnable) {
            if (shakeDetector == null) {
                shakeDetector = new ShakeDetector(getApplicationContext());
            } else {
                shakeDetector.reset();
            }

            shakeDetector.start(new ShakeDetector.ShakeListener() {
                @Override
                public void onShake() {
                    if (isPlaying()) {
                        // next song on shake
                        playNext(true);
                    }
                }

                @Override
                public void onShakeEnd() {
                }
            });
        } else {
            if (shakeDetector != null) {
                shakeDetector.stop();
            }
        }

    }

    /**
     * Negative results are clamped to 0, for example 4000 ms minus 10000 becomes 0; there is no
     * upper clamp.
     */
    public void seekBy(int millis) {
        int pos = getPosition() + millis;
        if (pos < 0) {
            pos = 0;
        }
        seekTo(pos);
    }

    public int getDuration() {
        return player != null ? player.duration() : 0;
    }

    /**
     * Skipped when there is no real current song, marked by cursorId -1.
     */
    public void updateNotification() {
        if (notifier != null && getCurrentSong().cursorId != -1) {
            notifier.buildNotification();
        }
    }

    /**
     * Posted so that the change happens on the playback thread; a newer request replaces a pending
     * one.
     */
    public void setCurrentIndex(final int position) {
        this.playbackHandler.removeMessages(SET_CURRENT_INDEX);
        this.playbackHandler.obtainMessage(SET_CURRENT_INDEX, position, 0).sendToTarget();
    }

    /**
     * Behaves like playAtIndex with fromNotification false, so a failed load does not skip ahead
     * automatically.
     */
    public void playAtIndexPending(final int position) {
        if (position == -1) {
            return;
        }
        ensureForegroundService();
        playbackHandler.removeMessages(PLAY_QUEUE_INDEX);
        playbackHandler.obtainMessage(PLAY_QUEUE_INDEX, position, 0).sendToTarget();
    }

    /**
     * Values outside the three repeat constants are ignored. The next song is prepared again
     * because it depends on the repeat mode.
     */
    public void setRepeatMode(final int repeatMode) {
        switch (repeatMode) {
            case repeatModeAll:
            case repeatModeNone:
            case repeatModeOne:
                this.repeatMode = repeatMode;
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt("bestplayer_pref_key_repeat_mode", repeatMode).apply();
                scheduleNextPrepare();
                dispatchChange(REPEATMODE_CHANGED);
                break;
        }
    }

    /**
     * Drops repeat-one back to none and persists it, without preparing again or announcing the
     * change.
     */
    public void resetRepeatOne() {
        if (repeatMode == repeatModeOne) {
            repeatMode = repeatModeNone;
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("bestplayer_pref_key_repeat_mode", repeatMode).apply();
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public boolean isQueueRestored() {
        return queueRestored;
    }

    /**
     * Turning shuffle off restores the user order and finds the current song there by cursorId,
     * falling back to index 0. Turning it on reshuffles playingQueue in place with the current
     * song first. The current song stays the same, so nothing is prepared again.
     */
    public void changeShuffleMode(int shuffleMode) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("bestplayer_pref_key_shuffle_mode", shuffleMode).apply();
        if (shuffleMode == SHUFFLE_MODE_NONE) {
            this.shuffleMode = shuffleMode;
            int cursorId = getCurrentSong().cursorId;
            playingQueue = new ArrayList<>(originalQueue);
            int position = 0;
            for (int i = 0; i < playingQueue.size(); i++) {
                if (playingQueue.get(i).cursorId == cursorId) {
                    position = i;
                    break;
                }
            }
            currentIndex = position;
        } else if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            this.shuffleMode = shuffleMode;
            ShuffleUtils.shuffleWithCurrentFirst(getQueue(), getCurrentIndex());
            currentIndex = 0;
        }
        dispatchChange(SHUFFLEMODE_CHANGED);
    }

    /**
     * Moves an item within originalQueue. Without shuffle, playingQueue is rebuilt and
     * currentIndex follows its song; for example, moving index 1 to 3 in A, B, C, D while C is
     * current gives A, C, D, B with C at 1. With shuffle, only originalQueue changes.
     */
    public void moveQueueItem(int from, int to) {
        if (originalQueue == null ||
                from >= originalQueue.size() ||
                to >= originalQueue.size())
            return;
        if (from == to)
            return;

        Song temp = originalQueue.remove(from);
        originalQueue.add(to, temp);

        if (shuffleMode == 0) {
            playingQueue = new ArrayList<>(originalQueue);
            if (currentIndex == from) {
                currentIndex = to;
            } else {
                if (from < currentIndex) currentIndex--;
                if (to <= currentIndex) currentIndex++;
            }
        }

        scheduleQueueSave();
    }

    public void toggleShuffle() {
        if (getShuffleMode() == SHUFFLE_MODE_NONE) {
            changeShuffleMode(SHUFFLE_MODE_SHUFFLE);
        } else {
            changeShuffleMode(SHUFFLE_MODE_NONE);
        }
    }

    /**
     * Cycles none, all, one and back to none; unknown values go to none.
     */
    public void toggleRepeatMode() {
        final int mode = getRepeatMode();
        switch (mode) {
            case repeatModeNone:
                setRepeatMode(repeatModeAll);
                break;

            case repeatModeAll:
                setRepeatMode(repeatModeOne);
                break;

            default:
                setRepeatMode(repeatModeNone);
                break;
        }
    }

    private List<MediaBrowserCompat.MediaItem> getAllSongItems() {
        return toMediaItems(getAllSongs(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Relies on playSongs to turn shuffle on and pick a random first song.
     */
    private void shuffleAll() {
        ArrayList<Song> songList = new ArrayList<>(getAllSongs());
        playSongs(songList, SHUFFLE_MODE_SHUFFLE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app's chosen locale, so getString in this service uses
        // that language.
        super.attachBaseContext(LocaleHelper.getLocalizedContext(base));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only these two client packages get a browse root; returning null for any other refuses
        // its connection.
        if (clientPackageName != null
                && (clientPackageName.equals("com.google.android.projection.gearhead")
                || clientPackageName.equals("com.google.android.mediasimulator"))) {
            return new BrowserRoot("root", null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Resolves exact ids before prefixed ones and sends an empty list for unknown ids; the
        // results are computed and sent synchronously.
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (parentId.equals("root")) {
            items = loadRootItems();
        } else if (parentId.equals("album")) {
            items = loadAlbums();
        } else if (parentId.equals("artist")) {
            items = loadArtists();
        } else if (parentId.startsWith("_album_")) {
            items = loadAlbumChildren(parentId);
        } else if (parentId.startsWith("_artist_")) {
            items = loadArtistChildren(parentId);
        } else if (parentId.equals("songs")) {
            items = getAllSongItems();
        } else if (parentId.equals("folder")) {
            items = loadFolders();
        } else if (parentId.startsWith("_folder_")) {
            items = loadFolderChildren(parentId);
        } else if (parentId.equals("playlist")) {
            items = loadPlaylists();
        } else if (parentId.startsWith("_playlist_")) {
            items = loadPlaylistChildren(parentId);
        }
        result.sendResult(items);
    }

    /**
     * Keeps at most one pending SAVE_QUEUES on the background thread.
     */
    public void scheduleQueueSave() {
        queueSaveHandler.removeMessages(SAVE_QUEUES);
        queueSaveHandler.sendEmptyMessage(SAVE_QUEUES);
    }

    /**
     * The queue save is asynchronous, and both position values go to preferences through apply.
     */
    public void saveQueueAndPosition() {
        scheduleQueueSave();
        savePlaybackPosition();
        savePositionInTrack();
    }

    /**
     * The compat style needs API 21 and the classic setting off; otherwise the remote-views
     * notification is used. It runs again when that setting changes.
     */
    public void initNotifier() {
        if (Build.VERSION.SDK_INT >= 21 && !ColorSettings.getInstance(this).classicNotification()) {
            notifier = new CompatNotification();
        } else {
            notifier = new RemoteNotification();
        }
        notifier.attach(this);
    }

    /**
     * Binds with the media browser action get the MediaBrowserServiceCompat binder; any other
     * intent gets LocalBinder.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        if (MediaBrowserService.SERVICE_INTERFACE.equals(intent.getAction()))
            return super.onBind(intent);
        else
            return binder;
    }

    /**
     * The order matters here: the notifier exists before the foreground start, playbackHandler
     * before the player whose callbacks post to it, and the session before its token is set.
     * initNotifier2 then starts the queue restore on the playback thread.
     */
    @Override
    public void onCreate() {
        DebugLog.DEBUG = false;
        DebugLog.logd("");

        super.onCreate();

        initNotifier();
        this.created = true;

        // A failed foreground start is ignored here; onStartCommand records such failures.
        try {
            startForegroundIfNeeded();
        } catch (Exception e) {
        }

        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference counted, so one release undoes any number of acquires. The timed acquire
        // in onTrackCompleted also ends by itself after 30 s.
        wakeLock.setReferenceCounted(false);

        playbackThread = new HandlerThread("PlaybackHandler");
        playbackThread.start();

        playbackHandler = new PlaybackHandler(this, playbackThread.getLooper());
        player = new FadingPlayer(this);
        player.setListener(this);

        initMediaSession();

        // Queue writes get their own low-priority thread so that they do not delay playback
        // messages.
        queueSaveThread = new HandlerThread("QueueSaveHandler", Process.THREAD_PRIORITY_BACKGROUND);
        queueSaveThread.start();
        queueSaveHandler = new QueueSaveHandler(this, queueSaveThread.getLooper());
        uiHandler = new Handler();

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(widgetReceiver, new IntentFilter("com.talrera.music.mp3.appwidgetupdate"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(widgetReceiver, new IntentFilter("com.talrera.music.mp3.appwidgetupdate"));
        }
        // progressUpdater posts to playbackHandler, so its saves run on the playback thread.
        progressUpdater = new ProgressUpdater(playbackHandler);

        ColorSettings.getInstance(this).registerOnSharedPreferenceChangedListener(this);
        initNotifier2();

        mediaSession.setActive(true);
        mediaSession.setQueueTitle(getString(R.string.play_queue_t));
        // Publishing the token lets media browser clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());

        handler = new Handler();
        long sleepTimerEnd = PlayerPreferences.getTimerSong(this);
        long currentTimeMillis = System.currentTimeMillis();
        // A sleep timer that still ends in the future is set again for the remaining time; for
        // example, an end 600000 ms away fires in 10 minutes. An expired timer is ignored.
        if (currentTimeMillis < sleepTimerEnd) {
            handler.postDelayed(() -> onSleepTimerFired(), sleepTimerEnd - currentTimeMillis);
        }
        // Shake to change song is saved by the settings screen and applies from the service's start.
        setShakeGesture(PlayerPreferences.isShakeHandOn(this));
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * True when the notification is in the foreground; focus gain uses it to decide whether to
     * resume.
     */
    public boolean isNotifierActive() {
        PlaybackNotification notification = notifier;
        if (notification == null) {
            return false;
        }
        return notification.isForeground();
    }

    /**
     * Unregisters receivers, deactivates the session and stops playback, then releases the
     * threads, player and session. The wake lock is released in finally even if a step throws. The
     * timers, shake detector and lock screen are stopped afterwards, and a destroyed broadcast is
     * sent.
     */
    @Override
    public void onDestroy() {
        DebugLog.logd("");
        this.destroyed = true;
        try {
            unregisterReceiver(widgetReceiver);
            if (receiverRegistered) {
                unregisterReceiver(noisyReceiver);
                receiverRegistered = false;
            }

            mediaSession.setActive(false);
            // Stopping comes before releaseResources because pause and the notification still need
            // the player.
            stopAndRelease();
            releaseResources();

            ColorSettings.getInstance(this).unregisterOnSharedPreferenceChangedListener(this);
        } finally {
            wakeLock.release();
        }
        if (positionHandler != null)
            positionHandler.removeCallbacks(durationChecker);

        sendBroadcast(new Intent("com.talrera.music.mp3.PHONOGRAPH_MUSIC_SERVICE_DESTROYED"));
        handler.removeCallbacksAndMessages(null);
        if (shakeDetector != null) {
            shakeDetector.stop();
        }

        if (PlayerPreferences.isPlayLockscreenOn(this)) {
            LockScreenHelper.stopLockScreen(this);
        }

        super.onDestroy();
    }

    /**
     * Turning gapless on prepares the next song, and turning it off clears the next data source.
     * The artwork settings refresh metadata, the classic setting recreates the notifier, and the
     * colored setting redraws the notification.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        switch (key) {
            case "bestplayer_pref_key_gapless_playback":
                if (preferences.getBoolean(key, false)) {
                    scheduleNextPrepare();
                    break;
                }
                player.setNextDataSource(null);
                break;
            case "bestplayer_pref_key_album_art_on_lockscreen":
            case "bestplayer_pref_key_blurred_album_art":
                updateMediaMetadata();
                break;
            case "bestplayer_pref_key_classic_notification":
                initNotifier();
                updateNotification();
                break;
            case "bestplayer_pref_key_colored_notification":
                updateNotification();
                break;
            default:
                break;
        }
    }

    /**
     * Enters the foreground first unless the intent sets KEY_CALL_START_FORGROUNDSERVICE to false,
     * and reports any failure to Crashlytics with the action. A non-empty action goes to
     * handleCommand; without one, the notification leaves the foreground. START_NOT_STICKY means
     * the system does not recreate the service with a null intent after killing it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        DebugLog.logd("flags=" + flags + ", startid=" + startId + ", intent: " + (intent == null ? "null" : intent.getAction()));
        if (intent == null || intent.getBooleanExtra("KEY_CALL_START_FORGROUNDSERVICE", true)) {
            try {
                startForegroundIfNeeded();
            } catch (Exception e) {
                StringBuilder label = new StringBuilder("action: ");
                if (intent == null) {
                    label.append("null");
                } else {
                    label.append(intent.getAction());
                }
                FirebaseCrashlytics.getInstance().recordException(new Exception(label.toString(), e));
            }
        }
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()) {
            if (intent.getAction() != null) {
                handleCommand(intent.getAction());
            }
            return START_NOT_STICKY;
        }

        PlaybackNotification notification = this.notifier;
        if (notification != null) {
            notification.hideForeground();
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        DebugLog.logd("");
        return super.onUnbind(intent);
    }

    public void setCurrentIndexLater(long endTime) {
        scheduleSleepTimer(endTime);
    }

    /**
     * Removes every callback on the timer handler, cancelling any earlier timer, then posts a new
     * one if endTime is in the future; an endTime in the past just cancels.
     */
    public void scheduleSleepTimer(long endTime) {
        Handler timerHandler = handler;
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            long delay = endTime - System.currentTimeMillis();
            if (delay > 0L) {
                handler.postDelayed(() -> onStopTimerFired(), delay);
            }
        }
    }

    /**
     * On API 26 and above the notification is put in the foreground, as is required of services
     * started through startForegroundService.
     */
    public void startForegroundIfNeeded() {
        PlaybackNotification notification = notifier;
        if (notification != null && Build.VERSION.SDK_INT >= 26) {
            notification.showForeground();
        }
    }

    /**
     * Compares with the last index; an empty queue with index -1 also counts as the last song,
     * since -1 equals 0 minus 1.
     */
    public boolean isLastSong() {
        return getCurrentIndex() == getQueue().size() - 1;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * The service reacts before widgets and other receivers are told, so they read state that is
     * already updated.
     */
    public void dispatchChange(String what) {
        handleStateChange(what);
        broadcastWidgets(what);
    }

    /**
     * Sends the event as a broadcast limited to this app's package, then calls each widget helper
     * directly.
     */
    public void broadcastWidgets(String what) {
        Intent intent = new Intent(what);
        intent.setPackage("com.talrera.music.mp3");
        sendBroadcast(intent);
        widget4x1Classic.onPlayerEvent(this, what);
        widget4x1Card.onPlayerEvent(this, what);
        widget4x2.onPlayerEvent(this, what);
        widget4x5.onPlayerEvent(this, what);
        widget5x1.onPlayerEvent(this, what);
        widget5x2.onPlayerEvent(this, what);
        widget5x5.onPlayerEvent(this, what);
    }

    private void onChangeNotified(String what) {
    }

    private void savePositionInTrack() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("bestplayer_pref_key_position_in_track", getPosition()).apply();
    }

    /**
     * Replaces any pending message of the same kind, so only the latest request runs.
     */
    private void sendHandlerMessage(int msg, int m1, int m2, Object obj) {
        this.playbackHandler.removeMessages(msg);
        this.playbackHandler.obtainMessage(msg, m1, m2, obj).sendToTarget();
    }

    /**
     * On the main thread it only posts itself to the playback thread. There it starts position
     * tracking, requests focus, and returns if the player is missing or already playing. For a new
     * song with the resume setting on, it seeks to the stored position. An uninitialised player
     * gets the index posted again, which prepares the song and calls play once more.
     */
    public void play() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ensureForegroundService();
            sendHandlerMessage(PLAY_ON_MAIN_THREAD, 0, 0, null);
            return;
        }
        startPositionTracking();

        synchronized (this) {
            if (requestAudioFocus()) {
                if (player == null || player.isPlaying()) {
                    return;
                }

                // Resume a new song from its last played position when that option is on
                if (lastSong != getCurrentSong() && PlayerPreferences.isSavePlayedSong(this)) {
                    // For example, for a 180000 ms song a stored position of 60000 is resumed,
                    // while 175000 lies past 172000, inside the last 8 seconds, so it is not
                    // applied.
                    int progress = (int) AppLocator.getInstance().getGreenDAOHelper().getPlayedPosition(getCurrentSong().cursorId);
                    if (progress > 0 && progress < getCurrentSong().getDuration() - (8 * 1000)) {
                        player.seek(progress);
                    }
                }
                lastSong = getCurrentSong();

                if (!player.isInitialized()) {
                    playAtIndexPending(getCurrentIndex());
                    return;
                }

                int playStatus = player.start();
                waitForState(300, false);

                // Registered on the first successful start and kept until onDestroy.
                if (!receiverRegistered) {
                    registerReceiver(noisyReceiver, noisyFilter);
                    receiverRegistered = true;
                }

                // Runs the restore-time META_CHANGED handling that was deferred, locally only,
                // because restoreQueue already told the widgets.
                if (pendingMetaChanged) {
                    handleStateChange(META_CHANGED);
                    pendingMetaChanged = false;
                }

                notifyChange(PLAYSTATE_CHANGED);
                if (playStatus != 2) {
                    playbackHandler.removeMessages(AUDIO_FADE_OUT);
                    playbackHandler.sendEmptyMessage(AUDIO_FADE_IN);
                }
            } else {
                showToast(R.string.bestplayer_audio_focus_denied);
            }
        }
    }

    /**
     * Counts how long the current song has been played
     */
    private static class ScrobbleTracker {
        private PlayCounter playCounter = new PlayCounter();
        private Song currentSong = Song.EMPTY_SONG;

        /**
         * Start and pause add up the elapsed time in PlayCounter; the lock is there because calls
         * can come from different threads.
         */
        void onPlayStateChanged(final boolean playing) {
            synchronized (this) {
                if (playing) {
                    playCounter.start();
                } else {
                    playCounter.pause();
                }
            }
        }

        void onSongChanged(final Song song) {
            synchronized (this) {
                playCounter.reset();
                currentSong = song;
            }
        }

        public Song getSong() {
            return currentSong;
        }

        /**
         * For example, a 240000 ms song counts as played after more than 120000 ms of elapsed
         * playing.
         */
        boolean isPlayedHalf() {
            // track considered played if it has been playing for at least half its duration
            return ((currentSong.duration * 0.5) < playCounter.getElapsedTime());
        }
    }

    /**
     * Repeat modes stored in repeatMode and persisted; toggleRepeatMode cycles them in the order
     * none, all, one.
     */
    private static final int repeatModeNone = 0;
    private static final int repeatModeAll = 1;
    private static final int repeatModeOne = 2;

    /**
     * Message codes handled by PlaybackHandler.
     */
    private static final int RELEASE_WAKELOCK = 0;
    private static final int TRACK_ENDED = 1;
    private static final int TRACK_WENT_TO_NEXT = 2;
    private static final int PLAY_QUEUE_INDEX = 3;
    private static final int PREPARE_NEXT = 4;
    private static final int SET_CURRENT_INDEX = 5;
    private static final int FOCUS_CHANGE = 6;
    private static final int AUDIO_FADE_OUT = 7;
    private static final int AUDIO_FADE_IN = 8;
    private static final int INIT_NOTIFER_2 = 9;
    private static final int PLAY_ON_MAIN_THREAD = 10;
    private static final int SEEK_ON_MAIN_THREAD = 11;
    /**
     * Code for QueueSaveHandler, a separate handler, so sharing the value 0 with RELEASE_WAKELOCK
     * causes no clash.
     */
    private static final int SAVE_QUEUES = 0;

    /**
     * Intent actions that onStartCommand passes to handleAction.
     */
    public final static String ACTION_PAUSE = "com.talrera.music.mp3.pause";
    public final static String ACTION_PLAY = "com.talrera.music.mp3.play";
    public final static String ACTION_SKIP = "com.talrera.music.mp3.skip";
    public final static String ACTION_STOP = "com.talrera.music.mp3.stop";
    public final static String ACTION_QUIT = "com.talrera.music.mp3.quitservice";
    public final static String ACTION_TOGGLE_PAUSE = "com.talrera.music.mp3.togglepause";
    public final static String ACTION_QUIT_OR_PAUSE_TIMER = "com.talrera.music.mp3.quitorpausetimer";
    public final static String ACTION_QUIT_OR_PAUSE = "com.talrera.music.mp3.quitorpause";

    /**
     * Broadcast before and after the queue restore.
     */
    public final static String ACTION_END_RESTORE_QUEUE = "com.talrera.music.mp3.endrestorequeue";
    public final static String ACTION_START_RESTORE_QUEUE = "com.talrera.music.mp3.startrestorequeue";
    /**
     * Event names passed to notifyChange or dispatchChange and sent as broadcast actions within
     * the app.
     */
    public static final String META_CHANGED = "com.talrera.music.mp3.metachanged";
    public static final String QUEUE_CHANGED = "com.talrera.music.mp3.queuechanged";
    public static final String MEDIASTORE_CHANGED = "com.talrera.music.mp3.mediastorechanged";
    public static final String SEEKTO_CHANGED = "com.talrera.music.mp3.playstatechangedseekto";
    private final static String ACTION_SHUFFLE_MODE = "com.talrera.music.mp3.shuffle";
    private final static String ACTION_REPEAT_MODE = "com.talrera.music.mp3.repeat";
    private final static String ACTION_REWIND = "com.talrera.music.mp3.rewind";

    public static final String PLAYSTATE_CHANGED = "com.talrera.music.mp3.playstatechanged";
    public static final String SHUFFLEMODE_CHANGED = "com.talrera.music.mp3.shufflemodechanged";
    public static final String REPEATMODE_CHANGED = "com.talrera.music.mp3.repeatmodechanged";
    /**
     * Public shuffle values: 0 keeps the user's order and 1 shuffles playingQueue.
     */
    public static final int SHUFFLE_MODE_NONE = 0;
    public static final int SHUFFLE_MODE_SHUFFLE = 1;
}
