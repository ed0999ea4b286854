/*
 * Binds the fragment's list, placeholder views, ad container and floating button from its view by
 * id, and routes the button's clicks to OnClick with the clicked view. ExcludeFoldersFragment gets
 * this through ButterKnife.bind in onCreateView and keeps the returned Unbinder. Its unbind,
 * called in onDestroyView, clears every field set here, removes the click listener and then runs
 * BaseFragment_ViewBinding's unbind.
 */
package com.talrera.music.mp3.player.blacklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment_ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ExcludeFoldersFragment_ViewBinding extends BaseFragment_ViewBinding {
    private ExcludeFoldersFragment fragment;
    private View fabView;

    public ExcludeFoldersFragment_ViewBinding(ExcludeFoldersFragment target, View source) {
        super(target, source);

        fragment = target;

        target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
        target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivSongNoSong'", ImageView.class);
        target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvSongNoSong'", TextView.class);
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        // The button is fetched once as a plain View, so one reference serves both the fab field
        // and the click listener. The description names both, for the error raised when the view
        // is absent.
        View view = Utils.findRequiredView(source, R.id.bestplayer_fab_add_exclude_folder, "field 'fab' and method 'OnClick'");
        target.fab = Utils.castView(view, R.id.bestplayer_fab_add_exclude_folder, "field 'fab'", FloatingActionButton.class);
        fabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed straight through to the fragment's OnClick; further
                // clicks are ignored until this one has been handled.
                target.OnClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ExcludeFoldersFragment target = fragment;
        // A second unbind throws because the first call sets fragment to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        fragment = null;

        target.rvExInSongs = null;
        target.ivSongNoSong = null;
        target.tvSongNoSong = null;
        target.llAdsContainerEmptySong = null;
        target.fab = null;

        fabView.setOnClickListener(null);
        fabView = null;
        super.unbind();
    }
}
