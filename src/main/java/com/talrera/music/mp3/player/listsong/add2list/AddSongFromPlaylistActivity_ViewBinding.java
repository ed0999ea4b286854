/*
 * Connects the views of the add-songs screen to fields of AddSongFromPlaylistActivity and sends
 * its clicks and search-text changes to the activity's handler methods. The parent binding runs
 * first, and then each view is looked up by id in source. Every lookup is required, so a missing
 * id stops binding with an exception. Views that get a listener are also kept in private fields,
 * so that unbind can detach them after it has nulled the activity's fields. unbind must run once,
 * after binding; it clears the fields, removes the listeners and then lets the parent clear its
 * own views.
 */
package com.talrera.music.mp3.player.listsong.add2list;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AddSongFromPlaylistActivity_ViewBinding extends ParentActivity_ViewBinding {
    /**
     * Set to null by unbind, and that null is how a second unbind call is detected.
     */
    private AddSongFromPlaylistActivity target;

    /**
     * These references let unbind detach listeners without going through the target, because the
     * target's fields are already null by then.
     */
    private View ibSongSearchView;
    private View txtSearchTitleView;
    /**
     * Kept because removeTextChangedListener needs the same watcher instance that was added.
     */
    private TextWatcher searchTextWatcher;
    private View actvSongSearchTrackView;
    private View btnSortListView;
    private View acceptView;
    private View clearSearchTextView;

    public AddSongFromPlaylistActivity_ViewBinding(final AddSongFromPlaylistActivity target, View source) {
        // The parent binds the views it declares before this class adds the screen-specific ones.
        super(target, source);

        this.target = target;

        // container is stored as a plain View, so no cast is done.
        target.container = Utils.findRequiredView(source, R.id.bestplayer_container_add_song_to_playlist, "field 'container'");
        target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.bestplayer_toolbar, "field 'toolbarSongToPl'", Toolbar.class);
        target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.bestplayer_app_bar_song_to_pl, "field 'appBarSongToPl'", AppBarLayout.class);
        target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
        target.fabCreatePlaylist = Utils.findRequiredViewAsType(source, R.id.bestplayer_fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
        target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivSongToPlNoPl'", ImageView.class);
        target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvSongToPlNoPl'", TextView.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        View view;
        // The description names both the field and the click method, so an error message can point
        // to either.
        view = Utils.findRequiredView(source, R.id.bestplayer_ib_song_search, "field 'ibSongSearch' and method 'onSearch'");
        target.ibSongSearch = Utils.castView(view, R.id.bestplayer_ib_song_search, "field 'ibSongSearch'", ImageView.class);
        ibSongSearchView = view;
        // The debouncing listener keeps rapid repeated taps from each calling onSearch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
        // The title text opens search as well, so both the search icon and the title call
        // onSearch.
        view = Utils.findRequiredView(source, R.id.bestplayer_txt_search_title, "field 'txtSearchTitle' and method 'onSearch'");
        target.txtSearchTitle = Utils.castView(view, R.id.bestplayer_txt_search_title, "field 'txtSearchTitle'", TextView.class);
        txtSearchTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.bestplayer_actv_song_search_track, "field 'actvSongSearchTrack' and method 'onTextChanged'");
        target.actvSongSearchTrack = Utils.castView(view, R.id.bestplayer_actv_song_search_track, "field 'actvSongSearchTrack'", AutoCompleteTextView.class);
        actvSongSearchTrackView = view;
        // Only onTextChanged is forwarded, so the before and after callbacks do nothing.
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // The text, start, before and count values reach the activity unchanged on every
                // keystroke.
                target.onTextChanged(p0, p1, p2, p3);
            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(searchTextWatcher);
        // These two views only get fields and have no listener, so unbind only nulls them.
        target.rlSongSearch = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_song_search, "field 'rlSongSearch'", RelativeLayout.class);
        target.boxSearch = Utils.findRequiredView(source, R.id.bestplayer_box_search, "field 'boxSearch'");
        view = Utils.findRequiredView(source, R.id.bestplayer_btn_sort_list, "field 'btnSortList' and method 'sortListSong'");
        // btnSortList is kept as a plain View because no type is requested.
        target.btnSortList = view;
        btnSortListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sortListSong();
            }
        });
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count_select, "field 'tvCount'", TextView.class);
        // The accept button and the clear-search button have no field on the activity; they are
        // held only here so their listeners can be removed.
        view = Utils.findRequiredView(source, R.id.iv_bt_accept, "method 'onAccepted'");
        acceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccepted();
            }
        });
        view = Utils.findRequiredView(source, R.id.bestplayer_btn_clear_search_text, "method 'onClearBoxSearch'");
        clearSearchTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearBoxSearch();
            }
        });
    }

    @Override
    public void unbind() {
        AddSongFromPlaylistActivity target = this.target;

        // A second call fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding is marked cleared before any field is touched.
        this.target = null;

        target.container = null;
        target.toolbarSongToPl = null;
        target.appBarSongToPl = null;
        target.rvSongToPlData = null;
        target.fabCreatePlaylist = null;
        target.ivSongToPlNoPl = null;
        target.tvSongToPlNoPl = null;
        target.llBannerBottom = null;
        target.llAdsContainerEmptySong = null;
        target.ibSongSearch = null;
        target.txtSearchTitle = null;
        target.actvSongSearchTrack = null;
        target.rlSongSearch = null;
        target.boxSearch = null;
        target.btnSortList = null;
        target.tvCount = null;

        // Listeners are removed through the private references, because the target fields were
        // nulled above.
        ibSongSearchView.setOnClickListener(null);
        ibSongSearchView = null;
        txtSearchTitleView.setOnClickListener(null);
        txtSearchTitleView = null;
        ((TextView) actvSongSearchTrackView).removeTextChangedListener(searchTextWatcher);
        // The watcher is nulled only after the removal above, which needed this same instance.
        searchTextWatcher = null;
        actvSongSearchTrackView = null;
        btnSortListView.setOnClickListener(null);
        btnSortListView = null;
        acceptView.setOnClickListener(null);
        acceptView = null;
        clearSearchTextView.setOnClickListener(null);
        clearSearchTextView = null;

        // The parent releases its own views last, after this screen's bindings are gone.
        super.unbind();
    }
}
