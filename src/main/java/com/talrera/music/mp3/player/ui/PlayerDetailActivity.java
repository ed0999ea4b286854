/*
 * Runs the full-screen now-playing screen: a paged cover and queue view, a player control strip, a
 * background built from the song cover or a chosen wallpaper, and toolbar actions such as speed,
 * volume, timer, equalizer, saving the queue and adding to playlists. Playback state and commands
 * go through the static PlayerServiceManager, and playlist data comes back through the
 * PlaylistPresenter, which calls into this activity as its PlaylistView. Service callbacks such as
 * onMetaChanged and onPlayStateChanged pass to whichever cover page last reported itself resumed.
 * Layout and status-bar setup must happen in onCreate before initPager, because initPager uses the
 * bound views and the presenter.
 */
package com.talrera.music.mp3.player.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.BaseMusicActivity;
import com.talrera.music.mp3.player.equalizer.EqualizerActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.utility.DebugLog;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import app.data.AppLocator;
import app.preferences.PlayerPreferences;
import app.events.BusEvent;
import app.events.EventType;
import app.effects.AudioEffectController;
import theme.ThemeConfig;
import theme.ThemeManager;
import app.artwork.BlurFileLoader;
import app.artwork.BlurUriLoader;
import app.artwork.CustomCoverStore;
import app.artwork.PlayerPagerAdapter;
import app.artwork.PlaylistPresenter;
import app.artwork.PlaylistView;
import app.resources3.AppConfig;
import app.contextmenu.SongPopupMenu;
import app.contextmenu.WriteSettingsHelper;
import app.listener.PlayerPageListener;
import app.util.AdViewHolder;
import app.util.AppUtils;
import app.util.StatusBarUtils;

/**
 * Activity that owns the player pager and dialogs and serves as the playlist presenter's view; it
 * must be bound with ButterKnife before any of the annotated views are used.
 */
public class PlayerDetailActivity extends BaseMusicActivity implements PlaylistView {
    /**
     * Public static flag; onCreate resets it to false.
     */
    public static boolean isStarted = false;
    private Context context;
    @BindView(R.id.bestplayer_iv_player_background)
    AppCompatImageView ivPlayerBackground;
    @BindView(R.id.bestplayer_fr_player_controls)
    FrameLayout frPlayerControls;
    @BindView(R.id.bestplayer_pager_player)
    ViewPager pagerPlayer;
    @BindView(R.id.bestplayer_view_pager_indicator)
    ViewPagerIndicator viewPagerIndicator;
    @BindView(R.id.bestplayer_ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.bestplayer_ib_save_queue)
    View ivSaveQueue;
    @BindView(R.id.bestplayer_ib_player_more)
    ImageView ibPlayerMore;
    @BindView(R.id.fl_toolbar_container)
    ViewGroup toolbarContainer;
    @BindView(R.id.bestplayer_ib_player_effect)
    ImageView ivEqualizer;

    /**
     * The popup for the overflow menu that is currently showing, if any; each opening replaces it,
     * and the menu item handlers dismiss it.
     */
    private PopupWindow moreMenuWindow;
    private PlayerPagerAdapter pagerAdapter;
    /**
     * One field is shared by the save-queue and new-playlist dialogs, so while either one is
     * showing, neither can be opened again.
     */
    private MaterialDialog playlistDialog;
    private PlayerUIView playerView;
    private PlaylistPresenter playlistPresenter;
    /**
     * Never null: showPlaylists swaps a null list for an empty one, so addToPlaylist can call
     * size() safely.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private WriteSettingsHelper writeSettingsHelper;
    /**
     * Kept so that a tap while the speed dialog is showing does not open a second one.
     */
    private AlertDialog speedDialog;
    /**
     * The resumed cover page, told about song and play-state changes; null while it is paused.
     */
    private PlayerPageListener pageListener;

    private static void onSaveQueueNameInput(MaterialDialog dialog, CharSequence charSequence) {
    }

    private static void onNewPlaylistNameInput(MaterialDialog dialog, CharSequence charSequence) {
    }

    /**
     * Progress 5 maps to (5 + 5) / 10 = 1.0x; the seek bar listener then applies and shows that
     * speed.
     */
    private static void resetSpeed(SeekBar seekBar, View v) {
        seekBar.setProgress(5);
    }

    /**
     * Positive-button handler for the save-queue dialog. The dialog has autoDismiss off, so an
     * empty or already-used name shows a toast and leaves the dialog open for another try.
     * Otherwise it creates the playlist and copies the queue returned by getOriginalQueue into it.
     */
    private void onSaveQueueConfirm(MaterialDialog dialog, DialogAction which) {
        String name = dialog.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            AppUtils.showToastResource(context,
                R.string.bestplayer_msg_name_empty);
            return;
        }
        if (playlistPresenter.playlistExists(name)) {
            AppUtils.showToastResource(context,
                R.string.bestplayer_msg_name_exist);
            return;
        }
        playlistPresenter.createPlaylist(name);
        playlistPresenter.addSongsToPlaylist(PlayerServiceManager.getOriginalQueue(),
            name);
        dialog.dismiss();
    }

    /**
     * Same checks as the save-queue handler, but it adds only the current song, passing true as
     * the last argument, where the popup-menu path passes false.
     */
    private void onCreateNewPlaylist(MaterialDialog dialog, DialogAction which) {
        String name = dialog.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            AppUtils.showToastResource(context,
                R.string.bestplayer_msg_name_empty);
            return;
        }
        if (playlistPresenter.playlistExists(name)) {
            AppUtils.showToastResource(context,
                R.string.bestplayer_msg_name_exist);
            return;
        }
        playlistPresenter.createPlaylist(name);
        playlistPresenter.addSongToPlaylist(PlayerServiceManager.getCurrentSong(),
            name, true);
        dialog.dismiss();
    }

    /**
     * The input field's keyboard is hidden before dismissing so that it does not stay on screen
     * after the dialog closes.
     */
    private void hideKeyboardAndDismiss(MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private void hideKeyboardAndDismissSave(MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    @OnClick(R.id.bestplayer_ib_player_back)
    void onBack() {
        onBackPressed();
    }

    @OnClick(2131296462)
    void onSetBackground() {
        startActivity(new Intent(context, SetWallpaperActivity.class));
    }

    @OnClick(2131296463)
    void onSetTimer() {
        SetTimerDialogFragment setTimerDialogFragment = new SetTimerDialogFragment();
        setTimerDialogFragment.setTimerListener(new SetTimerDialogFragment.TimerListener() {
            @Override
            public void setEndTime(long endTime) {
                PlayerPreferences.setTimerSong(PlayerDetailActivity.this, endTime);
                PlayerServiceManager.scheduleSleepTimer(endTime);
            }

            @Override
            public long getEndTime() {
                return PlayerPreferences.getTimerSong(PlayerDetailActivity.this);
            }
        });
        setTimerDialogFragment.show(getSupportFragmentManager(),
            "Timer Dialog");
    }

    /**
     * Opens the cover editor only for a current song with a non-null, non-negative id; otherwise
     * the tap is ignored.
     */
    @OnClick(2131296445)
    void onChangeCoverClick() {
        Song song = PlayerServiceManager.getCurrentSong();
        if (!(song == null || song.getId() == null || song.getId() < 0)) {
            startActivity(new Intent(this, EditCoverActivity.class));
        }
    }

    @OnClick(2131296460)
    void onSetEffect() {
        openEqualizer();
    }

    /**
     * Shows the overflow menu anchored to the more button. Any earlier popup is dismissed first,
     * so only one is on screen at a time.
     */
    @OnClick(R.id.bestplayer_ib_player_more)
    void onShowMoreOptions() {
        if (moreMenuWindow != null) {
            moreMenuWindow.dismiss();
        }
        View menuContainer = LayoutInflater.from(context).inflate(
            R.layout.ctx_menu_player, null);
        showPopupAt(ibPlayerMore, menuContainer);
        menuContainer.findViewById(R.id.bestplayer_mi_set_wallpaper).setOnClickListener(v -> onSetBackgroundMenuClick(v));
        menuContainer.findViewById(R.id.bestplayer_mi_sleep_timer).setOnClickListener(v -> onSleepTimerMenuClick(v));
        menuContainer.findViewById(R.id.bestplayer_mi_change_cover).setOnClickListener(v -> onChangeCoverMenuClick(v));
        menuContainer.findViewById(R.id.bestplayer_mi_add_to_playlist).setOnClickListener(v -> onAddToPlaylistMenuClick(v));
        menuContainer.findViewById(R.id.bestplayer_mi_add_to_favorite).setOnClickListener(v -> onAddToFavoriteMenuClick(v));
        menuContainer.findViewById(R.id.bestplayer_mi_ringtone).setOnClickListener(v -> onRingtoneMenuClick(v));
        menuContainer.findViewById(R.id.bestplayer_mi_effect).setOnClickListener(v -> onEffectMenuClick(v));
        menuContainer.findViewById(R.id.bestplayer_mi_song_share).setOnClickListener(v -> onShareMenuClick(v));
        menuContainer.findViewById(R.id.bestplayer_mi_song_properties).setOnClickListener(v -> onPropertiesMenuClick(v));
        // The favorite entry and its separator are made visible only when the current song is not
        // yet in favorites. Any exception during this lookup is logged, and the menu stays as
        // inflated.
        AppLocator app = AppLocator.getInstance();
        try {
            app.init(this);
            if (!app.getGreenDAOHelper().isExistSongInFavorites(PlayerServiceManager.getCurrentSong().getId())) {
                menuContainer.findViewById(R.id.bestplayer_mi_add_to_favorite).setVisibility(View.VISIBLE);
                menuContainer.findViewById(R.id.bestplayer_sp_favorite).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d("music player", "check favorite err: " + e.getMessage(), e);
        }
        // Below API 23 the change-cover entry and its divider are hidden from the menu.
        if (Build.VERSION.SDK_INT < 23) {
            menuContainer.findViewById(R.id.bestplayer_mi_change_cover).setVisibility(View.GONE);
            menuContainer.findViewById(R.id.line_change_cover).setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bestplayer_ib_save_queue)
    void onSavePlayingQueue() {
        // A new dialog is built only when none is showing. cancelable(false) and
        // autoDismiss(false) mean the dialog closes only through the two button handlers.
        if (playlistDialog == null
            || !playlistDialog.isShowing()) {
            playlistDialog = new MaterialDialog.Builder(context)
                    .content(R.string.save_playing_queue_dlg_desc)
                    .cancelable(false)
                    .inputType(
                        InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES).input(
                        context.getString(
                            R.string.bestplayer_add_new_playlist_hint),
                        "", (md, i) -> onSaveQueueNameInput(md, i))
                    .negativeText(
                        R.string.bestplayer_msg_cancel).onNegative((di,
                                                                           s) -> hideKeyboardAndDismissSave(di, s)).positiveText(
                        R.string.bestplayer_file_save_button_save).autoDismiss(
                        false).onPositive((md, s) -> onSaveQueueConfirm(md, s)).build();
            playlistDialog.show();
        }
    }

    /**
     * Builds the speed dialog around a seek bar whose progress steps are tenths of a
     * playback-speed unit.
     */
    @OnClick(R.id.bestplayer_ib_change_speed)
    void onChangeSpeedClick() {
        if (speedDialog == null
            || !speedDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialog = LayoutInflater.from(this).inflate(
                R.layout.dlg_change_speed, null);
            builder.setView(dialog);
            final TextView tvSpeedValue = dialog.findViewById(R.id.tv_speed_value);
            final SeekBar sbSpeed = dialog.findViewById(R.id.bestplayer_sb_speed);
            sbSpeed.getThumb().setColorFilter(ContextCompat.getColor(
                this, R.color.colorPrimary2),
                PorterDuff.Mode.SRC_IN);
            // Progress 0..15 maps to a playback speed of 0.5x..2.0x
            sbSpeed.setMax(15);
            // Inverse of the listener mapping: 1.5x gives 15 - 5 = 10. The int cast truncates, so
            // 1.25x gives 7.5, which becomes 7 and is shown on the bar as 1.2.
            sbSpeed.setProgress(
                (int) ((PlayerServiceManager.getPlaybackSpeed() * 10.0f) - 5.0f));
            tvSpeedValue.setText(PlayerServiceManager.getPlaybackSpeed()
                + "");
            // The listener is attached after the initial setProgress, so opening the dialog does
            // not itself call setSpeed. Later changes, including the reset to progress 5, do.
            sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Progress 0 gives 0.5x, 5 gives 1.0x, and 15 gives 2.0x.
                    float speed = (((float) (progress + 5)) / 10.0f);
                    PlayerServiceManager.setSpeed(speed);
                    tvSpeedValue.setText(speed + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            dialog.findViewById(R.id.tv_normal_speed).setOnClickListener(
                v -> resetSpeed(sbSpeed, v));
            speedDialog = builder.create();
            speedDialog.show();
        }
    }

    public void openEqualizer() {
        startActivity(new Intent(this, EqualizerActivity.class));
    }

    /**
     * Setting the music stream to its own current level leaves the volume unchanged; FLAG_SHOW_UI
     * makes the system volume panel appear.
     */
    @OnClick(R.id.bestplayer_ib_volume)
    void openAdjustVolume() {
        try {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
        }
    }

    /**
     * The background is reloaded only when the resolved preset is the default one, since that is
     * the only case that blurs the current song's cover. The resumed cover page is told to redraw
     * before the base class handles the change.
     */
    @Override
    public void onMetaChanged() {
        int position = PresetWallpaperAdapter.resolvePresetId(context);
        if (position == R.drawable.bg_default) {
            setSelectedPosition(position);
        }
        if (pageListener != null) {
            pageListener.refreshSong();
        }
        super.onMetaChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        overridePendingTransition(R.anim.slide_bottom_top, R.anim.slide_hold);
        isStarted = false;
        context = this;
        ButterKnife.bind(this);
        // On API 21 and up, a known status bar height draws the screen under a transparent status
        // bar and pads the toolbar down by that height. When the height is not positive, the
        // theme's status bar color is used instead, with no padding.
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
            Window window = this.getWindow();
            if (statusBarHeight > 0) {
                window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                toolbarContainer.setPadding(0, statusBarHeight, 0, 0);
            } else {
                ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
                window.clearFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this,
                    theme.statusBarColor));
            }
        }
        // Below API 23 the speed button is hidden and the change-cover button is shown.
        if (Build.VERSION.SDK_INT < 23) {
            findViewById(R.id.bestplayer_ib_change_speed).setVisibility(
                View.GONE);
            findViewById(R.id.bestplayer_ib_change_cover).setVisibility(
                View.VISIBLE);
        }
        // The presenter and write-settings helper must exist before initPager, which posts
        // refreshPlayingInfo and relies on the presenter.
        playlistPresenter = new PlaylistPresenter(context);
        playlistPresenter.attachView(this);
        writeSettingsHelper = new WriteSettingsHelper(context);
        // Restores the page saved by onSaveInstanceState; a fresh start opens page 1.
        if (savedInstanceState != null) {
            initPager(savedInstanceState.getInt("position", 1));
        } else {
            initPager(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching stops the presenter from calling back into this destroyed view.
        playlistPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onMessageEvent(BusEvent msg) {
        super.onMessageEvent(msg);
        // A changed cover only matters when the default preset is active, because only then is the
        // background drawn from the song cover.
        if (msg.getType() == EventType.COVER_IMAGE_CHANGED) {
            int position = PresetWallpaperAdapter.resolvePresetId(context);
            if (position == R.drawable.bg_default) {
                setSelectedPosition(position);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tints the equalizer icon with the accent color while effects are on and white while they
        // are off; this runs on each resume, so it picks up changes made in the equalizer screen.
        if (AudioEffectController.isEnabled(this)) {
            ivEqualizer.setColorFilter(ContextCompat.getColor(
                this, R.color.colorPrimary2));
        } else {
            ivEqualizer.setColorFilter(Color.WHITE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", pagerPlayer.getCurrentItem());
    }

    /**
     * Sets up the pager hidden at alpha 0. It only fades in after showPagerItem has jumped to the
     * requested page 50 ms later, so the first page is not seen before the jump.
     */
    private void initPager(int postion) {
        ViewCompat.animate(pagerPlayer).alpha(0.0f).setDuration(0).start();
        pagerAdapter = new PlayerPagerAdapter(
            getSupportFragmentManager());
        pagerPlayer.setAdapter(pagerAdapter);
        viewPagerIndicator.setupWithViewPager(pagerPlayer);
        // The save-queue button is visible only on page 0; it is kept in step here on swipes and
        // below for the starting page.
        pagerPlayer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    ivSaveQueue.setVisibility(View.VISIBLE);
                } else {
                    ivSaveQueue.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        DebugLog.logd("init mPlayingPlayerView");
        // The control view is created here but gets service callbacks only once it is added as a
        // listener in onPlaybackServiceConnected.
        playerView = new PlayerUIView(context);
        frPlayerControls.addView(playerView);
        // A non-positive id (a custom wallpaper) or the default preset first gets the theme
        // gradient as the view background. Any image loaded later into the view is drawn over that
        // background.
        int wpResourcePos = PresetWallpaperAdapter.resolvePresetId(this);
        if (wpResourcePos <= 0 || wpResourcePos
            == R.drawable.bg_default) {
            ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
            ivPlayerBackground.setBackground(
                AppUtils.createGradientBackground(this,
                    theme.startColor, theme.statusBarColor));
        }
        // Posted so that the presenter's background refresh runs after the current layout pass
        // instead of inside onCreate.
        new Handler().post(() -> refreshPlayingInfo());
        if (postion == 0) {
            ivSaveQueue.setVisibility(View.VISIBLE);
        } else {
            ivSaveQueue.setVisibility(View.GONE);
        }
        new Handler().postDelayed(() -> showPagerItem(postion), 50);
        addKeyboardListener();
    }

    private void refreshPlayingInfo() {
        playlistPresenter.refreshBackground();
    }

    /**
     * Forwards the new state to the resumed cover page as resumed or paused, after the base class
     * has handled it.
     */
    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
        if (pageListener != null) {
            if (PlayerServiceManager.isPlaying()) {
                pageListener.onPlayerResumed();
            } else {
                pageListener.onPlayerPaused();
            }
        }
    }

    @Override
    public void onQueueChanged() {
        super.onQueueChanged();
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
    }

    @Override
    public void onRepeatModeChanged() {
        super.onRepeatModeChanged();
    }

    @Override
    public void onShuffleModeChanged() {
        super.onShuffleModeChanged();
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
        if (playlists == null) {
            this.playlists = new ArrayList<>();
        }
    }

    /**
     * Cover pages register on resume so that song and play-state changes reach the visible page
     * only.
     */
    public void onFragmentResumed(AvatarPlayingFragment fragment) {
        pageListener = fragment;
    }

    public void onFragmentPaused(AvatarPlayingFragment fragment) {
        // Cleared only if the pausing fragment is the one registered, so a late pause from an
        // older page does not drop a newer registration.
        if (pageListener == fragment) {
            pageListener = null;
        }
    }

    /**
     * The control view is added as a listener before the base class handles the connection, and
     * removed only after the base class handles a disconnection.
     */
    @Override
    public void onPlaybackServiceConnected() {
        DebugLog.logd("onServiceConnected");
        addListener(playerView);
        super.onPlaybackServiceConnected();
    }

    @Override
    public void onPlaybackServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
        super.onPlaybackServiceDisconnected();
        removeListener(playerView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 10, a broadcast limited by setPackage to this app's own package is
        // sent, provided the helper exists.
        if (requestCode == 10
            && this.writeSettingsHelper != null) {
            Intent intent = new Intent(
                "actionwithsonghelper.WRITE.SYSTEM");
            intent.setPackage("com.talrera.music.mp3");
            sendBroadcast(intent);
        }
    }

    /**
     * The exit animation must be set after super.onBackPressed so that it replaces the default one
     * for the finishing activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_top_bottom);
    }

    private void showBannerBottom() {
        if (AdViewHolder.homeBanner != null) {
            llBannerBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs 50 ms after initPager, so it checks that the activity is still alive before touching
     * the pager, then fades it in over 500 ms.
     */
    private void showPagerItem(int postion) {
        if (!isDestroyedOrFinishing()) {
            pagerPlayer.setCurrentItem(postion);
            ViewCompat.animate(pagerPlayer).alpha(1.0f).setDuration(500).start();
        }
    }

    /**
     * Keyboard-toggle callback: on open, the bottom banner is hidden if one exists; on close, it
     * comes back after 250 ms.
     */
    private void setBannerVisibility(boolean isOpen) {
        if (isOpen) {
            if (AdViewHolder.homeBanner != null) {
                llBannerBottom.setVisibility(View.GONE);
            }
        } else {
            new Handler().postDelayed(() -> showBannerBottom(), 250);
        }
    }

    /**
     * Places the popup above or below the anchor, horizontally offset by half the anchor width,
     * and lets outside touches dismiss it. The transparent background drawable is set so that
     * PopupWindow treats touches outside the popup as outside.
     */
    private void showPopupAt(View v, View popupView) {
        moreMenuWindow = new PopupWindow(popupView,
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        moreMenuWindow.setOutsideTouchable(true);
        moreMenuWindow.setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1],
            location[0] + v.getWidth(), location[1]
            + v.getHeight());
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(
            metrics);
        // The space needed above the anchor is four times the one-item popup dimension.
        int threshold = ((int) (context.getResources().getDimension(
            R.dimen.dp_popup_threshold_one_item)) * 4);
        int arrowHeight = (int) context.getResources().getDimension(
            R.dimen.dp_popup_arrow);
        int horizontalGravity = Gravity.LEFT;
        if (AppUtils.isRtl(context)) {
            horizontalGravity = Gravity.LEFT;
        } else {
            horizontalGravity = Gravity.RIGHT;
        }
        // Show below the anchor when there is not enough room above it
        if (anchorRect.top < (v.getHeight() + threshold)) {
            moreMenuWindow.showAtLocation(v, Gravity.TOP
                    | horizontalGravity,
                v.getWidth() / 2, anchorRect.bottom - arrowHeight);
        } else {
            // With BOTTOM gravity, y is measured up from the screen bottom, so heightPixels - top
            // - arrowHeight puts the popup's bottom edge just above the anchor, overlapping it by
            // the arrow height.
            moreMenuWindow.showAtLocation(v, Gravity.BOTTOM
                    | horizontalGravity,
                v.getWidth() / 2, metrics.heightPixels - anchorRect.top
                    - arrowHeight);
        }
    }

    /**
     * Each menu handler dismisses the popup before acting, so the popup does not stay on screen
     * behind the next dialog or screen.
     */
    private void onChangeCoverMenuClick(View v) {
        moreMenuWindow.dismiss();
        onChangeCoverClick();
    }

    private void onAddToPlaylistMenuClick(View v) {
        moreMenuWindow.dismiss();
        addToPlaylist(ibPlayerMore);
    }

    private void onAddToFavoriteMenuClick(View v) {
        moreMenuWindow.dismiss();
        PlayerServiceManager.addToFavorites(
            PlayerServiceManager.getCurrentSong());
    }

    private void onRingtoneMenuClick(View v) {
        moreMenuWindow.dismiss();
        writeSettingsHelper.requestWriteSettings(
            PlayerServiceManager.getCurrentSong());
    }

    private void onEffectMenuClick(View v) {
        moreMenuWindow.dismiss();
        openEqualizer();
    }

    private void onShareMenuClick(View v) {
        moreMenuWindow.dismiss();
        AppUtils.shareSong(context,
            PlayerServiceManager.getCurrentSong());
    }

    private void onPropertiesMenuClick(View v) {
        moreMenuWindow.dismiss();
        SongPopupMenu.showSongProperties(context,
            PlayerServiceManager.getCurrentSong());
    }

    private void onSetBackgroundMenuClick(View v) {
        moreMenuWindow.dismiss();
        onSetBackground();
    }

    private void onSleepTimerMenuClick(View v) {
        moreMenuWindow.dismiss();
        onSetTimer();
    }

    /**
     * Same dialog setup as the save-queue dialog, but its confirm handler adds only the current
     * song to the new playlist.
     */
    public void showNewPlaylistDialog() {
        if (playlistDialog == null
            || !playlistDialog.isShowing()) {
            playlistDialog = new MaterialDialog.Builder(context).title(
                R.string.bestplayer_add_new_playlist_title).cancelable(
                false).inputType(
                InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES).input(
                context
                    .getString(R.string.bestplayer_add_new_playlist_hint),
                "",
                (md, i) -> onNewPlaylistNameInput(md, i)).negativeText(
                R.string.bestplayer_msg_cancel).onNegative((di,
                                                                   s) -> hideKeyboardAndDismiss(di, s)).positiveText(
                R.string.bestplayer_msg_add).autoDismiss(
                false).onPositive((md, s) -> onCreateNewPlaylist(md, s)).build();
            playlistDialog.show();
        }
    }

    /**
     * Because the "+" entry sorts to the end of the menu, the last item stands for "add new
     * playlist"; any other item is a playlist named by its title.
     */
    private boolean onPlaylistMenuItemClick(final PopupMenu popupMenu, Menu menu, MenuItem item) {
        // The last item is the "add new playlist" entry
        if (popupMenu.getMenu().getItem(menu.size() - 1).equals(item)) {
            showNewPlaylistDialog();
        } else {
            String playlistName = item.getTitle().toString();
            playlistPresenter.addSongToPlaylist(PlayerServiceManager.getCurrentSong(),
                playlistName, false);
        }
        return true;
    }

    /**
     * Builds a popup with one entry per playlist and a final green "+ add new playlist" entry; the
     * chosen playlist is handled by onPlaylistMenuItemClick.
     */
    public void addToPlaylist(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        Menu menu = popup.getMenu();
        MenuItem item;
        if (playlists.size() > 0) {
            int i = 0;
            while (i < playlists.size()) {
                int lovedGroupId = i + 1;
                Playlist playlist = playlists.get(i);
                // Favorite playlists get order 0 so they sort first; the others keep their list
                // order through the values i + 1.
                menu.add(0, 0, playlist.getFavorite() ? 0 : lovedGroupId,
                    playlist.getShowedPlaylistName());
                i = lovedGroupId;
            }
        } else {
            // With no playlists, a centered red notice is added as a disabled item, so it cannot
            // be chosen.
            item = menu.add(0, 0, 0, "");
            SpannableString spanString = new SpannableString(context
                .getString(R.string.bestplayer_tab_playlist_no_playlist));
            spanString.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, spanString.length(), 0);
            spanString.setSpan(new RelativeSizeSpan(1.0f), 0,
                spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(Color.RED), 0,
                spanString.length(), 0);
            item.setTitle(spanString);
            item.setEnabled(false);
        }
        // Uses the current item count as its order, which is at least every order given above, so
        // "+" sorts after the playlist entries.
        item = menu.add(0, 0, menu.size(), "+");
        SpannableString spanString = new SpannableString("  "
                + context.getString(R.string.bestplayer_btn_add_new_playlist)
                + "  ");
        spanString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this,
                R.color.green_common)), 0,
                spanString.length(), 0);
        spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, spanString.length(), 0);
        spanString.setSpan(new RelativeSizeSpan(1.2f), 0,
                spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                spanString.length(), 0);
        item.setTitle(spanString);
        popup.show();
        // The listener is set after show(); it receives the same popup and menu, so the last-item
        // check runs against the built entries.
        popup.setOnMenuItemClickListener(item1 -> onPlaylistMenuItemClick(popup, menu, item1));
    }

    public void addKeyboardListener() {
        // With ads disabled, there is no banner to toggle, so no keyboard listener is registered.
        if (AppConfig.adsDisabled) {
            return;
        }
        KeyboardUtils.addKeyboardToggleListener(this,
            this::setBannerVisibility);
    }

    /**
     * Loads the player background. A positive value is a drawable id, and the default preset means
     * a blurred current-song cover. A non-positive value indexes the saved custom wallpapers.
     */
    @Override
    public void setSelectedPosition(int position) {
        if (position > 0) {
            if (position == R.drawable.bg_default) {
                // Prefers a stored custom cover file for the song; failing that, it blurs the
                // album art from the media store, looked up by the song's albumId.
                Song item = PlayerServiceManager.getCurrentSong();
                String imagePath = CustomCoverStore.getSongCoverPath(this, item);
                if (imagePath != null) {
                    new BlurFileLoader(this, ivPlayerBackground).execute(
                        new String[]{imagePath});
                } else {
                    new BlurUriLoader(this, ivPlayerBackground).execute(
                        new Uri[]{
                            ContentUris.withAppendedId(
                                Uri.parse(
                                    "content://media/external/audio/albumart"),
                                item.albumId)});
                }
            } else {
                AppUtils.loadResourceImage(this, position,
                    ivPlayerBackground);
            }
            return;
        }
        // Non-positive positions index the custom wallpapers
        List<String> customWp = CustomWallpaperAdapter.loadSavedWallpapers(context);
        // Example: position -2 selects saved wallpaper index 2, which is loaded only if at least
        // three are saved. Position 0 selects index 0, and an index out of range changes nothing.
        int pos = -position;
        if (pos < customWp.size()) {
            AppUtils.loadSongCoverSigned(context, customWp.get(pos),
                ivPlayerBackground);
        }
    }
}
