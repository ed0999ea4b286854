/*
 * Finds the fragment's views in the inflated layout, assigns them to its fields and wires the
 * lyrics link and close-lyrics button to their handlers; unbind undoes all of it in one pass.
 */
package com.talrera.music.mp3.player.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment_ViewBinding;

public class AvatarPlayingFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * The bound fragment; null after unbind, which marks the bindings as cleared.
     */
    private AvatarPlayingFragment target13;

    /**
     * The two clickable views are kept so unbind can detach their listeners.
     */
    private View lyricsView;
    private View closeLyricsButton;

    public AvatarPlayingFragment_ViewBinding(final AvatarPlayingFragment target, View source) {
        super(target, source);

        this.target13 = target;

        View view;
        // Each required lookup fails if the id is missing or has the wrong type, naming the field
        // from the quoted text.
        target.ivSongAvatar = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_song_avatar, "field 'ivSongAvatar'", ImageView.class);
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.bestplayer_ivClose, "field 'ivClose'", ImageView.class);
        target.rlAdContainer = Utils.findRequiredViewAsType(source, R.id.bestplayer_rlAdContainer, "field 'rlAdContainer'", RelativeLayout.class);
        target.parentAdsContainer = Utils.findRequiredViewAsType(source, R.id.bestplayer_rlContainer, "field 'parentAdsContainer'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.tv_lyrics, "field 'tvLyrics' and method 'onlyrics'");
        target.tvLyrics = Utils.castView(view, R.id.tv_lyrics, "field 'tvLyrics'", TextView.class);
        lyricsView = view;
        // The debouncing listener drops rapid repeat clicks before calling the fragment's handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onlyrics();
            }
        });
        target.tvLyricsDetail = Utils.findRequiredViewAsType(source, R.id.tv_lyrics_detail, "field 'tvLyricsDetail'", TextView.class);
        target.svLyrics = Utils.findRequiredView(source, R.id.sv_lyrics, "field 'svLyrics'");
        target.srcLyricParent = Utils.findRequiredViewAsType(source, R.id.srv_lyric_parent, "field 'srcLyricParent'", ScrollView.class);
        // The close button has no field in the fragment; only its click handler is bound.
        view = Utils.findRequiredView(source, R.id.close_lyrics, "method 'onCloseLyrics'");
        closeLyricsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseLyrics();
            }
        });
    }

    @Override
    public void unbind() {
        AvatarPlayingFragment target = this.target13;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target13 = null;

            target.ivSongAvatar = null;
            target.ivClose = null;
            target.rlAdContainer = null;
            target.parentAdsContainer = null;
            target.tvLyrics = null;
            target.tvLyricsDetail = null;
            target.svLyrics = null;
            target.srcLyricParent = null;

            lyricsView.setOnClickListener(null);
            lyricsView = null;
            closeLyricsButton.setOnClickListener(null);
            closeLyricsButton = null;

            // The base binding is released last, after this class's fields and listeners.
            super.unbind();
        }
    }
}
