/*
 * Wires AddSong2PlaylistActivity's annotated fields and its two click handlers to views found
 * under the given root. The base binding runs first, then each required view is looked up, cast
 * and stored into the activity. unbind undoes this in the reverse direction: it clears every
 * field, removes both click listeners and can succeed only once.
 */
package com.talrera.music.mp3.player.listsong.add2list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AddSong2PlaylistActivity_ViewBinding extends ParentActivity_ViewBinding {
    /**
     * Non-null until unbind, which uses null here to detect that bindings were already cleared.
     */
    private AddSong2PlaylistActivity targetActivity;

    /**
     * Held only so unbind can remove the click listener from this view.
     */
    private View fabView;
    /**
     * Held only so unbind can remove the click listener from this view.
     */
    private View acceptView;

    public AddSong2PlaylistActivity_ViewBinding(AddSong2PlaylistActivity target, View source) {
        // The superclass binds the fields declared in the parent activity before these.
        super(target, source);

        this.targetActivity = target;

        // Each required lookup throws if the view is missing or of the wrong type, and the quoted
        // text names the field in that error.
        target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.bestplayer_toolbar, "field 'toolbarSongToPl'", Toolbar.class);
        target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.bestplayer_app_bar_song_to_pl, "field 'appBarSongToPl'", AppBarLayout.class);
        target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
        // The button is fetched once as a plain View and then cast, so the field and the click
        // listener share it. The description names both uses.
        View fab = Utils.findRequiredView(source, R.id.bestplayer_fab_create_playlist, "field 'fabCreatePlaylist' and method 'onCreatePlaylist'");
        target.fabCreatePlaylist = Utils.castView(fab, R.id.bestplayer_fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
        this.fabView = fab;
        // The debouncing listener drops clicks that arrive in quick succession, so one burst of
        // taps opens at most one dialog.
        fab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCreatePlaylist();
            }
        });
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.container = Utils.findRequiredView(source, R.id.bestplayer_container, "field 'container'");
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivSongToPlNoPl'", ImageView.class);
        target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvSongToPlNoPl'", TextView.class);
        target.boxSearch = Utils.findRequiredView(source, R.id.bestplayer_box_search, "field 'boxSearch'");
        // The accept button is bound only for its click and is not stored in any activity field.
        View accept = Utils.findRequiredView(source, R.id.iv_bt_accept, "method 'onAccepted'");
        this.acceptView = accept;
        accept.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAccepted();
            }
        });
    }

    @Override
    public void unbind() {
        AddSong2PlaylistActivity target = this.targetActivity;
        // A second unbind fails here instead of touching cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared first so any later unbind call sees the bindings as gone.
        this.targetActivity = null;
        target.toolbarSongToPl = null;
        target.appBarSongToPl = null;
        target.rvSongToPlData = null;
        target.fabCreatePlaylist = null;
        target.llBannerBottom = null;
        target.container = null;
        target.llAdsContainerEmptySong = null;
        target.ivSongToPlNoPl = null;
        target.tvSongToPlNoPl = null;
        target.boxSearch = null;
        // Removing listeners drops the references from the views to the activity.
        this.fabView.setOnClickListener(null);
        this.fabView = null;
        this.acceptView.setOnClickListener(null);
        this.acceptView = null;

        // Parent bindings are released last, mirroring the constructor order.
        super.unbind();
    }
}
