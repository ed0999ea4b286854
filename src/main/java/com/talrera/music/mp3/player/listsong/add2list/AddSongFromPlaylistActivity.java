/*
 * Lets the user pick songs to add to a playlist, reusing the layout of the playlist picker with
 * its create button hidden. onCreate binds views, attaches an AddSongToPlaylistPresenter, builds
 * the selection list and only then passes the intent extras to the presenter. The presenter
 * answers through showSongs, showTitle and onSongsAdded. Search text goes to the presenter on
 * every change, and the sort button opens a sort menu keyed "ADD_SONG_TO_PLAYLIST". The adapter
 * reports the selection size back through onSelectedCountChanged, and accept sends the selected
 * songs to the presenter.
 */
package com.talrera.music.mp3.player.listsong.add2list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import addtoplaylist.AddSongToPlaylistPresenter;
import addtoplaylist.AddSongView;

import app.contextmenu.SortMenuPopup;

import app.util.AppUtils;

public class AddSongFromPlaylistActivity extends ParentActivity implements AddSongView, SongSelectAdapter.SelectionListener {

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
    @BindView(R.id.bestplayer_container_add_song_to_playlist)
    View container;

    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivSongToPlNoPl;
    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvSongToPlNoPl;
    @BindView(R.id.bestplayer_box_search)
    View boxSearch;

    @BindView(R.id.tv_count_select)
    TextView tvCount;
    @BindView(R.id.bestplayer_rl_song_search)
    RelativeLayout rlSongSearch;
    @BindView(R.id.bestplayer_actv_song_search_track)
    AutoCompleteTextView actvSongSearchTrack;
    @BindView(R.id.bestplayer_btn_sort_list)
    View btnSortList;
    @BindView(R.id.bestplayer_ib_song_search)
    ImageView ibSongSearch;
    @BindView(R.id.bestplayer_txt_search_title)
    TextView txtSearchTitle;

    private Context context;
    private AddSongToPlaylistPresenter presenter;
    private SongSelectAdapter adapter;
    /**
     * Shared by reference with the adapter, so showSongs refills it in place.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Holds the last text typed into the search box.
     */
    private String searchQuery = "";
    private SortMenuPopup sortHelper;

    private void setupViews() {
        setupToolbar(this.toolbarSongToPl, 0);
        refreshThemeIfChanged(this.container);
        applyThemeBackground(this.boxSearch);

        // The create-playlist button from the shared layout is hidden on this screen.
        fabCreatePlaylist.setVisibility(View.GONE);

        this.ivSongToPlNoPl.setImageResource(R.drawable.ic_no_song);
        this.tvSongToPlNoPl.setText(getString(R.string.bestplayer_lbl_no_songs));
        this.tvSongToPlNoPl.setTextColor(getResources().getColor(R.color.white));

        // This activity is passed as the adapter's SelectionListener, which is how selection
        // counts reach onSelectedCountChanged.
        this.adapter = new SongSelectAdapter(this.context, this.songs, this);
        this.rvSongToPlData.setLayoutManager(new LinearLayoutManager(this.context));
        this.rvSongToPlData.setAdapter(this.adapter);

        setupSearch();
    }

    private void setupSearch() {
        AppUtils.toggleKeyboard(this, false);

        // SRC_IN replaces the field background's colour with white while keeping its shape.
        actvSongSearchTrack.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);

        actvSongSearchTrack.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
    }

    private void requestSearchFocus() {
        // The request runs after a delay, by which time the activity may be closing, so it is
        // skipped then.
        if (!isDestroyedOrFinishing()) {
            this.actvSongSearchTrack.requestFocus();
        }
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // For the listed editor action ids, the current text is searched again, the keyboard is
        // hidden and focus returns to the field 200 ms later.
        if (actionId == 3 || actionId == 6 || actionId == 2 || actionId == 5 || actionId == 4) {
            search(this.actvSongSearchTrack.getText().toString());
            UtilsLib.showOrHideKeyboard(this, false);
            new Handler().postDelayed(() -> requestSearchFocus(), 200);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    /**
     * With no songs, it shows the placeholder and ad slot and calls onContentReady; otherwise it
     * hides them.
     */
    private void updateEmptyState() {
        if (this.songs.isEmpty()) {
            this.llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            this.tvSongToPlNoPl.setVisibility(View.VISIBLE);
            this.ivSongToPlNoPl.setVisibility(View.VISIBLE);
            this.onContentReady();
        } else {
            this.llAdsContainerEmptySong.setVisibility(View.GONE);
            this.tvSongToPlNoPl.setVisibility(View.GONE);
            this.ivSongToPlNoPl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectedCountChanged(int size) {
        // A count of 3 shows "[3]", and zero hides the label entirely.
        if (size > 0) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText("[" + size + "]");
        } else {
            tvCount.setVisibility(View.GONE);
        }
    }

    /*
    AddSongView methods
     */
    @Override
    public void showSongs(List<Song> songs) {
        // A null result is treated as an empty song list, which leads to the empty state.
        if (songs == null) {
            songs = new ArrayList<>();
        }
        this.songs.clear();
        this.songs.addAll(songs);
        this.adapter.notifyDataSetChanged();

        updateEmptyState();
    }

    @Override
    public void showTitle(String title) {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onSongsAdded() {
        AppUtils.showToastResource(this.context, R.string.bestplayer_msg_add_song_to_playlist_ok);
        this.onBackPressed();
    }

    @OnClick({R.id.bestplayer_ib_song_search, 2131296831})
    void onSearch() {
        // Opening shows the search row, focuses it, raises the keyboard, hides the title and makes
        // the search icon unclickable. Closing hides the row and keyboard and shows the title
        // again.
        if (this.rlSongSearch.getVisibility() == View.GONE) {
            this.rlSongSearch.setVisibility(View.VISIBLE);
            this.actvSongSearchTrack.requestFocus();
            AppUtils.toggleKeyboard(this, true);
            this.txtSearchTitle.setVisibility(View.GONE);
            this.ibSongSearch.setClickable(false);
        } else {
            this.rlSongSearch.setVisibility(View.GONE);
            this.txtSearchTitle.setVisibility(View.VISIBLE);
            AppUtils.toggleKeyboard(this, false);
        }
    }

    @OnClick(R.id.bestplayer_btn_clear_search_text)
    void onClearBoxSearch() {
        // On an empty field, this closes the search row and re-enables the icon. Otherwise it only
        // clears the text, which triggers onTextChanged and an empty query.
        if (this.actvSongSearchTrack.getText() == null || this.actvSongSearchTrack.getText().toString().isEmpty()) {
            this.txtSearchTitle.setVisibility(View.VISIBLE);
            this.rlSongSearch.setVisibility(View.GONE);
            this.ibSongSearch.setClickable(true);
            AppUtils.toggleKeyboard(this, false);
        } else {
            this.actvSongSearchTrack.setText(null);
        }
    }

    /*
    Overridden methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_song2playlist);
        ButterKnife.bind(this);

        this.context = this;
        this.sortHelper = new SortMenuPopup(this);

        this.presenter = new AddSongToPlaylistPresenter(this.context);
        // Attached before setupViews and readArguments, so presenter callbacks have a view to
        // reach.
        this.presenter.attachView(this);

        // The adapter must exist before readArguments, because showSongs notifies it.
        this.setupViews();

        // Check intent data
        final Bundle extras = getIntent().getExtras();
        // Extras are passed as they are, including null when the intent carries none.
        this.presenter.readArguments(extras);
    }

    public void onContentReady() {

    }

    @Override
    protected void onDestroy() {
        // Detached before the superclass teardown so no presenter callback reaches a destroyed
        // activity.
        this.presenter.detachView();

        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @OnTextChanged(R.id.bestplayer_actv_song_search_track)
    void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke issues a new query, so clearing the field also queries with an empty
        // string.
        this.searchQuery = s.toString();
        this.search(this.searchQuery);
    }

    public void search(String keyword) {
        this.presenter.submitQuery(keyword);
    }

    @OnClick(R.id.iv_bt_accept)
    void onAccepted() {
        // The result arrives through onSongsAdded, which shows a toast and goes back.
        this.presenter.addSongs(this.adapter.getSelectedSongs());
    }

    @OnClick(R.id.bestplayer_btn_sort_list)
    void sortListSong() {
        // The key passed here tells the sort menu which list's ordering it is for.
        this.sortHelper.showSortMenu(this.btnSortList, "ADD_SONG_TO_PLAYLIST");
    }
}
