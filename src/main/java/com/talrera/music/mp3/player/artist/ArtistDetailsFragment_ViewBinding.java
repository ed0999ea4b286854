/*
 * Connects ArtistDetailsFragment to its layout. After the base binding runs, it fills the
 * fragment's list, refresh-layout and title fields. It also hooks the sort, shuffle and
 * root-container views to the matching fragment methods. The clicked views are kept so that unbind
 * can detach their listeners. unbind clears the fragment fields and then calls the base unbind; a
 * second call throws because target5 is already null.
 */
package com.talrera.music.mp3.player.artist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseListSongFragment_ViewBinding;

public class ArtistDetailsFragment_ViewBinding extends BaseListSongFragment_ViewBinding {
    private ArtistDetailsFragment target5;

    private View sortListView;

    private View shuffleListView;

    private View rootContainerView;

    public ArtistDetailsFragment_ViewBinding(final ArtistDetailsFragment target5, View source) {
        // The base binding runs first, so the fields bound there are set before this class binds
        // its own.
        super(target5, source);
        this.target5 = target5;
        target5.rvArtistDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_artist_detail, "field 'rvArtistDetail'", RecyclerView.class);
        target5.swipeRefreshArtistDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_artist_detail, "field 'swipeRefreshArtistDetail'", SwipeRefreshLayout.class);
        target5.tvArtistDetailTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_artist_detail_title, "field 'tvArtistDetailTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.bestplayer_btn_sort_list, "method 'sortListSong'");
        sortListView = view;
        // ButterKnife's DebouncingOnClickListener lets one click through per frame before calling
        // doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target5.sortListSong(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bestplayer_btn_shuft_list, "method 'shuffAllSong'");
        shuffleListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target5.shuffAllSong();
            }
        });
        // The root container is bound too, so its clicks reach the empty fakeClick handler.
        view = Utils.findRequiredView(source, R.id.bestplayer_root_container, "method 'fakeClick'");
        rootContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target5.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        ArtistDetailsFragment target5 = this.target5;
        if (target5 == null) throw new IllegalStateException("Bindings already cleared.");
        this.target5 = null;
        target5.rvArtistDetail = null;
        target5.swipeRefreshArtistDetail = null;
        target5.tvArtistDetailTitle = null;
        // Each listener is removed before its view reference is dropped, so the views no longer
        // call into the fragment.
        sortListView.setOnClickListener(null);
        sortListView = null;
        shuffleListView.setOnClickListener(null);
        shuffleListView = null;
        rootContainerView.setOnClickListener(null);
        rootContainerView = null;
        // The base unbind runs last, after this class's own fields are cleared.
        super.unbind();
    }
}
