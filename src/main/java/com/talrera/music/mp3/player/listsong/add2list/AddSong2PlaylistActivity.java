/*
 * Lets the user pick one or more playlists to receive songs passed in the launching intent.
 * onCreate binds views, creates a SelectPlaylistPresenter with this activity as its view, reads
 * the optional PLAYLIST_ID and builds the list. It then asks the presenter to collect the songs
 * from the extras, and finishes with a toast if that or the extras fail. The presenter reports
 * back through showTitle, showPlaylists and onPlaylistsAdded. The accept button sends the
 * adapter's selected ids, and the floating button opens a dialog to create a new playlist by name.
 * While the soft keyboard is up, the bottom banner is hidden.
 */
package com.talrera.music.mp3.player.listsong.add2list;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import addtoplaylist.SelectPlaylistPresenter;
import addtoplaylist.SelectPlaylistView;

import app.util.AdManager;
import app.util.AdViewHolder;
import app.util.AppUtils;

import app.resources3.AppConfig;


public class AddSong2PlaylistActivity extends ParentActivity implements SelectPlaylistView {

    @BindView(R.id.bestplayer_toolbar)
    Toolbar toolbarSongToPl;
    @BindView(R.id.bestplayer_app_bar_song_to_pl)
    AppBarLayout appBarSongToPl;
    @BindView(R.id.bestplayer_rv_song_to_pl_data)
    RecyclerView rvSongToPlData;
    @BindView(R.id.bestplayer_fab_create_playlist)
    FloatingActionButton fabCreatePlaylist;
    @BindView(R.id.bestplayer_ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.bestplayer_container)
    View container;

    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivSongToPlNoPl;
    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvSongToPlNoPl;
    @BindView(R.id.bestplayer_box_search)
    View boxSearch;

    public static ArrayList<Song> selectedSongs;
    private SongToPlaylistAdapter adapter;
    /**
     * The same list instance is given to the adapter, so showPlaylists must refill it in place
     * rather than replace it.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private Context context;
    private SelectPlaylistPresenter presenter;
    /**
     * Id of a playlist to leave out of the choices; -1 when the extra is missing, which disables
     * the exclusion.
     */
    private long playlistId;
    private Bundle extras;
    /**
     * Last keyboard state seen, so onKeyboardToggled acts only on real changes.
     */
    private boolean keyboardShown = false;
    /**
     * Kept to stop a second dialog from opening and to dismiss a showing one in onDestroy.
     */
    private MaterialDialog createPlaylistDialog;

    private static void onInputChanged(MaterialDialog dialog, CharSequence input) {
    }

    /**
     * Shows the empty placeholder and ad slot only when no playlist remains after exclusion, and
     * loads the ad only in that case.
     */
    private void updateEmptyState() {
        if (this.playlists.isEmpty()) {
            this.llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            this.tvSongToPlNoPl.setVisibility(View.VISIBLE);
            this.ivSongToPlNoPl.setVisibility(View.VISIBLE);
            loadEmptyAds();
            return;
        }
        this.llAdsContainerEmptySong.setVisibility(View.GONE);
        this.tvSongToPlNoPl.setVisibility(View.GONE);
        this.ivSongToPlNoPl.setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        setupToolbar(this.toolbarSongToPl, 0);
        refreshThemeIfChanged(this.container);
        this.adapter = new SongToPlaylistAdapter(this.context, this.playlists, this.playlistId);
        this.rvSongToPlData.setLayoutManager(new LinearLayoutManager(this.context));
        this.rvSongToPlData.setAdapter(this.adapter);
    }

    /**
     * The banner row is made visible only if a home banner object exists, so nothing shows when no
     * ad was loaded.
     */
    private void showBanner() {
        if (AdViewHolder.homeBanner != null) {
            this.llBannerBottom.setVisibility(View.VISIBLE);
        }
    }

    private void onKeyboardToggled(boolean visible) {
        // Repeated reports of the same state are ignored. Hiding is immediate, while showing waits
        // 250 ms after the keyboard closes.
        if (visible != this.keyboardShown) {
            if (visible) {
                if (AdViewHolder.homeBanner != null) {
                    this.llBannerBottom.setVisibility(View.GONE);
                }
            } else {
                // A Handler built with no arguments posts to the current thread's looper, here the
                // main thread.
                new Handler().postDelayed(() -> showBanner(), 250L);
            }
            this.keyboardShown = visible;
        }
    }

    private void onDialogCancelled(MaterialDialog dialog, DialogAction action) {
        // The dialog is built with autoDismiss(false), so cancelling must hide the keyboard and
        // dismiss it explicitly.
        UtilsLib.hideKeyboard(this.context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private void onDialogConfirmed(MaterialDialog dialog, DialogAction action) {
        // The name is trimmed, so "  Rock " becomes "Rock" and an all-space entry counts as empty.
        String name = dialog.getInputEditText().getText().toString().trim();

        if (name.isEmpty()) {
            AppUtils.showToastResource(this.context, R.string.bestplayer_msg_name_empty);
            // Returning without dismissing keeps the dialog open so the user can correct the name;
            // the same happens for a duplicate name.
            return;
        }

        if (this.presenter.playlistExists(name)) {
            AppUtils.showToastResource(this.context, R.string.bestplayer_msg_name_exist);
        } else {
            this.presenter.createPlaylist(name);
            dialog.dismiss();
        }
    }

    /*
    Public methods
     */
    public void listenKeyboard() {
        // With ads disabled no keyboard listener is registered, so the banner is never toggled.
        if (AppConfig.adsDisabled) {
            return;
        }
        KeyboardUtils.addKeyboardToggleListener(this, this::onKeyboardToggled);
    }

    public void loadEmptyAds() {
        // Ad errors are caught and printed so a failing banner cannot break the empty screen.
        try {
            if (AdManager.canShowAds(this)) {
                if (this.playlists.isEmpty()) {
                    AdManager.attachBanner(getActivity(), this.llAdsContainerEmptySong, AdViewHolder.dialogBanner);
                    // If the dialog banner ended up visible, the no-data image is hidden to make
                    // room; otherwise the image stays.
                    if ((AdViewHolder.dialogBanner != null)
                            && (AdViewHolder.dialogBanner.getVisibility() == View.VISIBLE)) {
                        this.ivSongToPlNoPl.setVisibility(View.GONE);
                    } else {
                        this.ivSongToPlNoPl.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    SelectPlaylistView methods
     */

    @Override
    public void showTitle(String title) {
        // The action bar may be absent, in which case the title is skipped.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        // A null result is treated as no playlists, which leads to the empty state.
        if (playlists == null) {
            playlists = new ArrayList<>();
        }

        // For example, playlistId 5 with ids [3, 5, 9] gives excludeIndex 1, leaving [3, 9]. Only
        // the first match is removed, and the caller's list is modified.
        int excludeIndex = -1;
        if (this.playlistId >= 0) {
            for (int i = 0; i < playlists.size(); i++) {
                if (playlists.get(i).getId() == this.playlistId) {
                    excludeIndex = i;
                    break;
                }
            }
        }

        if (excludeIndex >= 0) {
            playlists.remove(excludeIndex);
        }

        // Clear and addAll keep the adapter's list reference valid before it is notified.
        this.playlists.clear();
        this.playlists.addAll(playlists);
        this.adapter.notifyDataSetChanged();

        updateEmptyState();
    }

    @Override
    public void onPlaylistsAdded() {
        AppUtils.showToastResource(this.context, R.string.bestplayer_msg_add_song_to_playlist_ok);
        // On success the screen closes after the toast.
        this.onBackPressed();
    }

    /*
    Overridden methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_song2playlist);
        // Binding must follow setContentView, because it looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        this.context = this;
        this.presenter = new SelectPlaylistPresenter(this);
        // The view is attached before any presenter call so callbacks triggered by collectSongs
        // can reach this activity.
        this.presenter.attachView(this);

        this.ivSongToPlNoPl.setImageResource(R.drawable.ic_no_playlist);
        this.tvSongToPlNoPl.setText(R.string.bestplayer_tab_playlist_no_playlist);
        this.boxSearch.setVisibility(View.GONE);

        // Check intent data
        if (this.getIntent() != null) {
            this.extras = this.getIntent().getExtras();
        }
        // Without extras there are no songs to add, so the activity finishes, and the return skips
        // all further setup.
        if (this.extras == null) {
            AppUtils.showToastResource(this, R.string.bestplayer_add_song2playlist_fail);
            this.finish();
            return;
        }

        this.playlistId = this.extras.getLong("PLAYLIST_ID", -1);
        // Runs after playlistId is read, because the adapter is built with it.
        this.setupRecyclerView();

        // A false result means no usable songs were found in the extras, and the activity closes
        // the same way as for missing extras.
        boolean initSongSuccess = this.presenter.collectSongs(this.extras);
        if (!initSongSuccess) {
            AppUtils.showToastResource(this, R.string.bestplayer_add_song2playlist_fail);
            this.finish();
            return;
        }

        this.listenKeyboard();

        // onContentReady runs only when the screen is not in landscape.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            onContentReady();
        }
    }

    protected void onContentReady() {

    }

    @OnClick(R.id.bestplayer_fab_create_playlist)
    void onCreatePlaylist() {
        // Ignores taps while the dialog is already showing.
        if (createPlaylistDialog != null && createPlaylistDialog.isShowing()) return;

        // The dialog cannot be cancelled by touching outside, and autoDismiss(false) leaves
        // closing to onDialogConfirmed and onDialogCancelled.
        this.createPlaylistDialog = new MaterialDialog.Builder(context)
                .title(R.string.bestplayer_add_new_playlist_title).cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.bestplayer_add_new_playlist_hint), "", (dialog, input) -> onInputChanged(dialog, input)).negativeText(R.string.bestplayer_msg_cancel)
                .onNegative((dialog, which) -> onDialogCancelled(dialog, which)).positiveText(R.string.bestplayer_msg_add).autoDismiss(false)
                .onPositive((dialog, which) -> onDialogConfirmed(dialog, which)).build();
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from using a full-screen extract editor over
        // the dialog.
        this.createPlaylistDialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        this.createPlaylistDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed first.
        if (this.createPlaylistDialog != null && this.createPlaylistDialog.isShowing()) {
            this.createPlaylistDialog.dismiss();
        }
        // Detaching stops the presenter from calling back into a destroyed activity.
        this.presenter.detachView();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @OnClick(R.id.iv_bt_accept)
    void onAccepted() {
        // The result arrives through the SelectPlaylistView callbacks, such as onPlaylistsAdded.
        this.presenter.addSongsToPlaylists(this.adapter.getSelectedIds());
    }
}
