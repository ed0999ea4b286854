/*
 * Binds PlayerBarView's two progress bars, cover, title and artist views and three control icons.
 * Debounced clicks on play, next, previous and the bar container are routed to the view's
 * handlers. Clicked views are remembered in fields so unbind can detach their listeners. unbind
 * works once and throws on a second call.
 */
package com.talrera.music.mp3.player.start;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class PlayerBarView_ViewBinding implements Unbinder {
    private PlayerBarView target;
    private View playButton;
    private View nextButton;
    private View prevButton;
    /**
     * PlayerBarView has no field for the container; it is looked up only for its click handler.
     */
    private View playerContainerView;

    public PlayerBarView_ViewBinding(final PlayerBarView target, View source) {
        this.target = target;

        // Each required lookup throws, naming the quoted field, if the id is absent or the view
        // has another class, so the layout must contain every one of these views.
        target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
        target.ivCoverPlayingSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_cover_playing_song, "field 'ivCoverPlayingSong'", ImageView.class);
        target.tvPlayingSongTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_playing_song_title, "field 'tvPlayingSongTitle'", TextView.class);
        target.tvPlayingSongAuthor = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_playing_song_author, "field 'tvPlayingSongAuthor'", TextView.class);
        target.pbProgressbar = Utils.findRequiredViewAsType(source, R.id.bestplayer_pb_progressbar, "field 'pbProgressbar'", ProgressBar.class);
        // Looked up once as a View for the listener and then cast for the field, so the same
        // instance serves both purposes.
        View playButton = Utils.findRequiredView(source, R.id.bestplayer_iv_playing_play, "field 'ivPlayingPlay' and method 'onPlay'");
        target.ivPlayingPlay = Utils.castView(playButton, R.id.bestplayer_iv_playing_play, "field 'ivPlayingPlay'", AppCompatImageView.class);
        this.playButton = playButton;
        // Debounced, so a quick double tap toggles play and pause once rather than twice.
        playButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlay();
            }
        });
        View nextButton = Utils.findRequiredView(source, R.id.bestplayer_iv_playing_next, "field 'ivPlayingNext' and method 'onPlayNext'");
        target.ivPlayingNext = Utils.castView(nextButton, R.id.bestplayer_iv_playing_next, "field 'ivPlayingNext'", AppCompatImageView.class);
        this.nextButton = nextButton;
        nextButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayNext();
            }
        });
        View prevButton = Utils.findRequiredView(source, R.id.bestplayer_iv_playing_prev, "field 'ivPlayingPrev' and method 'onPlayPrev'");
        target.ivPlayingPrev = Utils.castView(prevButton, R.id.bestplayer_iv_playing_prev, "field 'ivPlayingPrev'", AppCompatImageView.class);
        this.prevButton = prevButton;
        prevButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayPrev();
            }
        });
        // Taps on the container open the player screen, while the three control icons handle their
        // own taps.
        View playerContainerView = Utils.findRequiredView(source, R.id.bestplayer_rl_home_player_container, "method 'onOpenPlayerScreen'");
        this.playerContainerView = playerContainerView;
        playerContainerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOpenPlayerScreen();
            }
        });
    }

    @Override
    public void unbind() {
        PlayerBarView target = this.target;
        // target is null after the first unbind, so a repeated call fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing these fields drops the bar's references to its child views.
        target.pbPlayingSong = null;
        target.ivCoverPlayingSong = null;
        target.tvPlayingSongTitle = null;
        target.tvPlayingSongAuthor = null;
        target.pbProgressbar = null;
        target.ivPlayingPlay = null;
        target.ivPlayingNext = null;
        target.ivPlayingPrev = null;

        // Listeners are removed because each anonymous listener captures target, which the views
        // would otherwise keep reachable.
        playButton.setOnClickListener(null);
        playButton = null;
        nextButton.setOnClickListener(null);
        nextButton = null;
        prevButton.setOnClickListener(null);
        prevButton = null;
        playerContainerView.setOnClickListener(null);
        playerContainerView = null;
    }
}
