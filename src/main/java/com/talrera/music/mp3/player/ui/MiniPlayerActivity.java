/*
 * Shows a small overlay player for an audio URI delivered by a VIEW intent. handleIntent picks a
 * loader by URI scheme, and the loader fills currentSong from the MediaStore row for the file
 * path, else from MediaScanner, else with a blank Song. refreshSongInfo then shows the text and
 * starts PrepareTrackTask, which sets the player's data source off the main thread; once prepared
 * is true it starts playback, the 250 ms progress ticks and album art. The prepared flag gates
 * every player call, and handler carries the tick loop, which onStop clears before releasing the
 * player and finishing.
 */
package com.talrera.music.mp3.player.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.utility.DebugLog;

import app.playback.DualPlayer;
import app.storage.MediaScanner;
import app.base.ProgressTask;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;

public class MiniPlayerActivity extends AppCompatActivity implements DualPlayer.ErrorCallback, DualPlayer.CompletionCallback {
    private AudioManager audioManager;
    /**
     * Total length in ms, taken from the song metadata or from the player when the metadata has
     * none; each tick scales the seek bar against it.
     */
    private long durationMs;
    private Handler handler;
    private DualPlayer player;
    /**
     * Set by the completion callback so ticks pin the seek bar at its end; onPlay clears it when
     * the user plays again.
     */
    private boolean playbackCompleted;
    /**
     * Kept after opening so PrepareTrackTask can prepare the same URI again and loadAlbumArt can
     * fall back to it.
     */
    private Uri dataUri;
    /**
     * When set and non-empty, the title shows this file's name and the cover is read from this
     * path.
     */
    private String filePath;

    @BindView(R.id.ivBackground)
    ImageView ivBackground;
    @BindView(R.id.ivAlbumArt)
    ImageView ivAlbumArt;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvArtist)
    TextView tvArtist;
    @BindView(R.id.tv_album)
    TextView tvAlbum;
    @BindView(R.id.play_play)
    ImageView play_play;
    @BindView(R.id.play_elapsed_time)
    TextView play_elapsed_time;
    @BindView(R.id.play_progress)
    AppCompatSeekBar play_progress;
    @BindView(R.id.play_total_time)
    TextView play_total_time;
    private Context context;
    /**
     * Pauses on permanent or transient focus loss; regaining focus or a request to duck changes
     * nothing, so playback stays paused until the user presses play.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_GAIN:
                    return;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    return;
            }
        }
    };

    /**
     * True only after initPlayer has had its data source accepted; releasePlayer and onPlayError
     * clear it, and each player call checks it first.
     */
    private boolean prepared = false;
    private ProgressTask progressTimer = new ProgressTask() {
        @Override
        protected void onTick() {
            // A position under one second, including the -1 returned before preparation, shows the
            // default elapsed text.
            int position = getPosition();
            if (position < 1000) {
                play_elapsed_time.setText(R.string.bestplayer_default_position);
            } else {
                String durationText = AppUtils.formatTime(position);
                play_elapsed_time.setText(durationText);
            }

            if (playbackCompleted) {
                play_progress.setProgress(play_progress.getMax());
            } else if (durationMs <= 0L) {
                play_progress.setProgress(0);
            } else {
                // Scaled against the metadata duration for the seek bar, whose maximum
                // setupSeekBar sets to 100.
                int progress = AppUtils.percent(position, durationMs);
                play_progress.setProgress(progress);
            }
        }

        @Override
        protected boolean shouldContinue() {
            return isPlaying();
        }

        @Override
        protected void scheduleNext() {
            // Reposts itself every 250 ms while shouldContinue reports playback.
            handler.postDelayed(this, 250L);
        }
    };
    private Song currentSong;

    /**
     * Throws IOException for null data, a null scheme or an unhandled scheme. handleIntent
     * shows an unplayable-file toast for it.
     */
    private void openIntentData(Intent intent) throws IOException {
        Uri data = intent.getData();
        if (data == null) {
            Log.d("MusicPlayer", "Intent data is null");
            throw new IOException("Intent data is null");
        }

        String uriScheme = data.getScheme();
        if (uriScheme == null) {
            Log.d("MusicPlayer", "Uri scheme is null");
            throw new IOException("Uri scheme is null");
        }

        // Stored before the scheme switch because PrepareTrackTask and loadAlbumArt read this
        // field rather than the Intent.
        dataUri = data;
        switch (uriScheme) {
            case "file":
                playFileUri(data);
                break;
            case "http":
                playHttpUri(data);
                break;
            case "content":
                playContentUri(data);
                break;
            default:
                Log.d("MusicPlayer", "Unhandled Uri scheme: " + uriScheme);
                throw new IOException("Unhandled Uri scheme: " + uriScheme);
        }
    }

    /**
     * Returns whether the pause went through; false before preparation or when the player rejects
     * the call in its current state.
     */
    private boolean pausePlayback() {
        if (!prepared) return false;
        try {
            player.pause();
            play_play.setImageResource(R.drawable.ic_play_cut);
            return true;
        } catch (IllegalStateException illegalStateException) {
            return false;
        }
    }

    /**
     * Resolves and trims a file path for the content URI. The MediaStore lookup runs only for a
     * non-empty path with audio permission, and a Song with empty title, artist and album is the
     * last fallback, so refreshSongInfo always gets a song.
     */
    private void playContentUri(Uri uri) {
        Log.d("MusicPlayer", "playContent() " + uri);

        currentSong = null;

        filePath = MediaScanner.getPathFromUri(this, uri);
        Log.d("MusicPlayer", "got path: " + filePath);

        if (filePath != null) filePath = filePath.trim();

        if (filePath != null && !filePath.isEmpty() &&
                AppUtils.hasAudioPermission(this)) {

            currentSong = queryMediaStore(filePath);

            Log.d("MusicPlayer", "got info from media store: " +
                    (currentSong == null ? "null" : "title=" + currentSong.title));
        }

        if (currentSong == null) {
            currentSong = MediaScanner.readSongFromUri(this, uri);

            Log.d("MusicPlayer", "got info by media retriver: " +
                    (currentSong == null ? "null" : "title=" + currentSong.title));

            if (currentSong == null) {
                currentSong = new Song();
                currentSong.setTitle("");
                currentSong.setAlbumName("");
                currentSong.setArtistName("");
            }
        }

        refreshSongInfo();
    }

    /**
     * Same lookup order as playContentUri, but the path comes straight from the URI with no
     * trimming or emptiness check.
     */
    private void playFileUri(Uri uri) {
        Log.d("MusicPlayer", "playFile() path = " + uri.getPath());
        filePath = uri.getPath();
        currentSong = null;
        if (AppUtils.hasAudioPermission(this)) {

            currentSong = queryMediaStore(filePath);

            Log.d("MusicPlayer", "got info from media store: " +
                    (currentSong == null ? "null" : "title=" + currentSong.title));
        }

        if (currentSong == null) {
            currentSong = MediaScanner.readSongFromUri(this, uri);

            Log.d("MusicPlayer", "got info by media retriver: " +
                    (currentSong == null ? "null" : "title=" + currentSong.title));

            if (currentSong == null) {
                currentSong = new Song();
                currentSong.setTitle("");
                currentSong.setArtistName("");
                currentSong.setAlbumName("");
            }
        }

        refreshSongInfo();
    }

    /**
     * Returns the playhead in ms, or -1 before preparation or on an illegal player state.
     */
    private int getPosition() {
        if (!prepared) return -1;
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException illegalStateException) {
            return -1;
        }
    }

    /**
     * Does nothing when no player was created, so a player whose data source was rejected is
     * released here too.
     */
    private void releasePlayer() {
        if (player == null) return;

        if (audioManager != null) {
            this.audioManager.abandonAudioFocus(this.audioFocusListener);
        }

        this.prepared = false;
        this.player.release();
        this.player = null;
    }

    /**
     * Returns the requested position even when unprepared and nothing was sought; only an illegal
     * player state gives -1. No clamping happens here, so rewinding 10 s from 4000 ms asks the
     * player for -6000.
     */
    private int seekTo(int position) {
        try {
            if (prepared) {
                this.player.seekTo(position);
            }
            return position;
        } catch (IllegalStateException illegalStateException) {
            return -1;
        }
    }

    /**
     * The title is the file's name when a path is known, else the metadata title; an artist or
     * album of "<unknown>", in any letter case, becomes blank. Each call starts a new
     * PrepareTrackTask, so it both redraws the text and prepares playback again.
     */
    private void refreshSongInfo() {
        if (currentSong == null) {
            return;
        }

        if (filePath == null || filePath.isEmpty()) {
            tvTitle.setText(currentSong.title);
        } else {
            File file = new File(filePath);
            tvTitle.setText(file.getName());
        }
        tvTitle.setSelected(true);

        if ("<unknown>".equalsIgnoreCase(currentSong.artistName)) {
            tvArtist.setText("");
        } else {
            tvArtist.setText(currentSong.artistName);
        }

        if ("<unknown>".equalsIgnoreCase(currentSong.albumName)) {
            tvAlbum.setText("");
        } else {
            tvAlbum.setText(currentSong.albumName);
        }
        updateTotalTime();

        (new PrepareTrackTask()).execute(new Void[0]);
    }

    /**
     * Runs on PrepareTrackTask's background thread. An existing player is reused for a new URI; if
     * the data source is refused the player is kept and prepared stays false, which onPostExecute
     * reports as unplayable.
     */
    private void initPlayer(Uri fileUri) {
        if (player == null) {
            this.player = new DualPlayer(this);
        }

        if (!player.setDataSourceUri(this, fileUri)) {

            return;
        }

        player.setCompletionListener(this);
        player.setErrorCallback(this);

        prepared = true;
    }

    /**
     * Requests music-stream focus before starting so the focus listener can pause on loss; returns
     * false before preparation so onPlay knows to prepare again.
     */
    private boolean startPlayback() {
        if (!prepared) return false;

        try {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            player.start();
            play_play.setImageResource(R.drawable.ic_pause_cut);
            startProgressUpdates();
            return true;
        } catch (IllegalStateException illegalStateException) {
            return false;
        }
    }

    private void updateTotalTime() {
        // Needs currentSong to be non-null; a zero duration stays until PrepareTrackTask reads one
        // from the player.
        durationMs = currentSong.duration;
        String durationText = AppUtils.formatTime(durationMs);
        play_total_time.setText(durationText);
    }

    /**
     * When paused, startProgressUpdates posts a fresh tick so the display reflects the new
     * position; while playing, only the timer's start is called again.
     */
    private void resumeProgressAfterSeek() {
        if (!isPlaying()) {
            startProgressUpdates();
        } else if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * -1 when unprepared or on an illegal state; the seek bar listener then computes position 0.
     */
    private int getDuration() {
        if (!prepared) return -1;
        try {
            return player.getDuration();
        } catch (IllegalStateException illegalStateException) {
            return -1;
        }
    }

    /**
     * Looks up the external audio table by its data path and builds a Song from the first matching
     * row, turning null album or artist names into empty strings. Any exception is logged and
     * yields null, and the cursor is closed in every case. It reads the context field, so onCreate
     * must have run first.
     */
    private Song queryMediaStore(String file) {
        Song info = null;
        Cursor cursor = null;
        try {// @formatter:off
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.TRACK,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.SIZE
            };
            // @formatter:on

            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "_data=?", new String[]{file}, null);


            if (cursor != null && cursor.moveToNext()) {
                // Constructor arguments follow projection indexes 0 to 10 in order.
                info = new Song(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getLong(4), cursor.getString(5),
                        cursor.getLong(6), cursor.getLong(7),
                        cursor.getString(8) != null ? cursor.getString(8) : "",
                        cursor.getInt(9), cursor.getString(10) != null ? cursor.getString(10) : ""
                );


            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out behind a transparent status bar from Lollipop on; older versions
        // use the AppUtils helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else
            AppUtils.setStatusBarTransparent(this);
        setContentView(R.layout.activity_mini_player);
        // Tints the seek bar thumb with the primary colour before ButterKnife binds the same view.
        SeekBar seekBar = findViewById(R.id.play_progress);
        Drawable thumbDrawable = seekBar.getThumb();
        thumbDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary2), PorterDuff.Mode.SRC_IN);

        // context, handler and audioManager are assigned and setupSeekBar runs before
        // handleIntent, because opening a URI queries through context, playback uses the handler
        // and audio manager, and ticks assume the 0 to 100 range.
        context = this;
        ButterKnife.bind(this);
        handler = new Handler();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setupSeekBar();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one; initPlayer then
        // reuses the current player for the new URI.
        setIntent(intent);
        handleIntent(intent);
    }


    @OnClick(R.id.play_play)
    void onPlay() {
        // When start fails because nothing is prepared, refreshSongInfo prepares again and
        // PrepareTrackTask starts playback itself. After completion the flag is cleared and ticks
        // restart so the bar leaves its pinned end position.
        if (isPlaying()) {
            pausePlayback();
        } else {
            if (!startPlayback()) {
                refreshSongInfo();
            }

            if (playbackCompleted) {
                playbackCompleted = false;
                startProgressUpdates();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pause comes before release, and release is skipped when no player exists. Removing all
        // callbacks stops pending ticks, and the activity always finishes once it is no longer
        // visible.
        pausePlayback();
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public void onPlaybackComplete() {
        // Pins the bar at its end and sets playbackCompleted so later ticks keep it there instead
        // of recomputing from the position.
        play_play.setImageResource(R.drawable.ic_play_cut);
        if (play_progress != null) {
            play_progress.setProgress(play_progress.getMax());
        }
        playbackCompleted = true;
    }

    private void playHttpUri(Uri uri) {
        Log.d("MusicPlayer", "playHttp() " + uri);
    }

    private boolean isPlaying() {
        // prepared is tested first so a released, null player is never touched.
        return (prepared && player.isPlaying());
    }

    private void handleIntent(Intent intent) {
        // Only VIEW intents open a URI; an IOException from openIntentData becomes an
        // unplayable-file toast.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {
                openIntentData(intent);
            } catch (IOException e) {
                AppUtils.showToastResource(this, R.string.bestplayer_unplayable_file);
            }
        }
    }

    private void loadAlbumArt(Song song) {
        // The cover comes from the file path when one is known and audio permission is granted,
        // otherwise from the raw URI, passing the default song image in both cases.
        if (filePath != null && !filePath.isEmpty() && AppUtils.hasAudioPermission(this)) {
            AppUtils.loadSongCoverWithFile(this, filePath, R.drawable.ic_img_song_default, ivAlbumArt);
        } else {
            AppUtils.loadUriImage(context, dataUri, R.drawable.ic_img_song_default, ivAlbumArt);
        }

        ivBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private void setupSeekBar() {
        play_progress.setProgress(0);
        play_progress.setMax(100);
        play_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the ticks' own setProgress calls arrive with fromUser
                // false.
                if (fromUser) {
                    // Maps the 0 to 100 bar value to ms, e.g. progress 25 of a 200000 ms track
                    // seeks to 50000. Before preparation getDuration is -1, so progress 50 gives
                    // -50 / 100 = 0 and seekTo skips the player. The int product is exact only for
                    // durations up to about 21.47 million ms.
                    int duration = getDuration();
                    int position = progress * duration / 100;

                    seekTo(position);

                    String durationText = AppUtils.formatTime(position);
                    play_elapsed_time.setText(durationText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @OnClick(R.id.rlParent)
    void onClickOutside() {
        // A tap on the parent layout closes the player, and onStop then pauses and releases it.
        this.finish();
    }

    @OnClick(R.id.iv_close)
    void closePlayer() {
        this.finish();
    }

    @OnClick(R.id.iv_pre10)
    void pre10s() {
        // At 42000 ms this asks for 32000; before preparation getPosition is -1 and seekTo leaves
        // the player alone.
        seekTo(getPosition() - 10 * 1000);
        resumeProgressAfterSeek();
    }

    @OnClick(R.id.iv_pre30)
    void pre30s() {
        seekTo(getPosition() - 30 * 1000);
        resumeProgressAfterSeek();
    }

    @OnClick(R.id.iv_next10)
    void next10s() {
        // Forward jumps are not checked against the duration here.
        seekTo(getPosition() + 10 * 1000);
        resumeProgressAfterSeek();
    }

    @OnClick(R.id.iv_next30)
    void next30s() {
        seekTo(getPosition() + 30 * 1000);
        resumeProgressAfterSeek();
    }

    public void startProgressUpdates() {
        // Clears every pending handler message first so only one tick chain runs, then starts the
        // timer and posts its first tick 250 ms later.
        if (this.handler == null) handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        if (this.progressTimer != null) {
            this.progressTimer.start();
            this.handler.postDelayed(this.progressTimer, 250L);
        }
    }

    @Override
    public boolean onPlayError(boolean playing) {
        // Drops the failed player for a fresh unprepared one; if playback was under way the track
        // is prepared again, otherwise the user gets an unplayable-file toast.
        prepared = false;
        player.release();
        player = new DualPlayer(this);
        play_play.setImageResource(R.drawable.ic_play_cut);

        if (playing) {
            (new PrepareTrackTask()).execute(new Void[0]);
        } else {
            AppUtils.showToastResource(this, R.string.bestplayer_unplayable_file);
        }

        return false;
    }

    /**
     * Sets the data source off the main thread. Back on the main thread it starts playback, or on
     * failure shows a toast, releasing the player instead when the activity is finishing or
     * destroyed.
     */
    private class PrepareTrackTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            try {
                initPlayer(dataUri);
            } catch (Exception ignore) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (!prepared || isDestroyed() || isFinishing()) {
                try {
                    if (isFinishing() || isDestroyed()) {
                        if (player != null) player.release();
                        player = null;
                    } else {
                        AppUtils.showToastResource(MiniPlayerActivity.this, R.string.bestplayer_unplayable_file);
                    }
                } catch (Exception ignored) {
                }
            } else {
                // A stored duration of 0 with the player reporting 183000 ms updates durationMs
                // and the total-time text before playback starts.
                try {
                    // for songs don't have duration
                    if (currentSong.duration <= 0L && player.getDuration() > 0) {
                        currentSong.duration = player.getDuration();
                        updateTotalTime();
                    }
                    startPlayback();
                    // startPlayback already schedules ticks; this call clears and reposts them, so
                    // a single chain remains.
                    startProgressUpdates();
                    loadAlbumArt(currentSong);
                } catch (Exception ignored) {

                }
            }
        }
    }
}
