/*
 * Wires StartActivity's view fields to views found under the given root view, hooks the loading
 * overlay's click to the activity's fakeClickProgress, and undoes both in unbind. The constructor
 * lets the ParentActivity_ViewBinding superclass bind its own views first, and unbind clears this
 * class's fields before calling super.unbind, so bindings are released from subclass to
 * superclass. Each lookup is required: a missing id or a view of the wrong type makes construction
 * fail with the quoted field description in the error.
 */
package com.talrera.music.mp3.player.start;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;
import com.talrera.music.mp3.player.myview.tablayout.PerformanceTabView;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;

public class StartActivity_ViewBinding extends ParentActivity_ViewBinding {
    /**
     * Activity whose fields were filled here; unbind sets it to null so a second unbind call can
     * be detected.
     */
    private StartActivity target;
    /**
     * Kept only so unbind can still reach the overlay to detach its click listener after the
     * activity's own field has been cleared.
     */
    private View progressLoadingView;

    public StartActivity_ViewBinding(StartActivity activity, View view) {
        super(activity, view);
        target = activity;
        activity.mainScreen = Utils.findRequiredView(view, R.id.bestplayer_main_screen, "field 'mainScreen'");
        activity.pagerTab = Utils.findRequiredViewAsType(view, R.id.bestplayer_pager_tab, "field 'pagerTab'", PerformanceTabView.class);
        activity.pagerMain = Utils.findRequiredViewAsType(view, R.id.bestplayer_pager_main, "field 'pagerMain'", ViewPager.class);
        activity.llBannerBottom = Utils.findRequiredViewAsType(view, R.id.bestplayer_ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
        activity.frPlayerControls = Utils.findRequiredViewAsType(view, R.id.bestplayer_fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
        activity.rlSplash = Utils.findRequiredViewAsType(view, R.id.bestplayer_rl_splash, "field 'rlSplash'", RelativeLayout.class);
        // Looked up once as a plain View because the same view is both the mProgressLoading field
        // and the click source, which is why the description names both.
        View progressView = Utils.findRequiredView(view, R.id.bestplayer_progress_loading, "field 'mProgressLoading' and method 'fakeClickProgress'");
        activity.mProgressLoading = Utils.castView(progressView, R.id.bestplayer_progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        this.progressLoadingView = progressView;
        // DebouncingOnClickListener ignores further clicks until the main thread gets round to
        // re-enabling them, so a quick double tap reaches fakeClickProgress once.
        progressView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.fakeClickProgress();
            }
        });
        activity.fabCreatePlaylist = Utils.findRequiredViewAsType(view, R.id.bestplayer_fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionMenu.class);
        activity.appBarLayout = Utils.findRequiredViewAsType(view, R.id.bestplayer_app_bar, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        // Copying target to a local and nulling the field before clearing anything makes a second
        // unbind throw instead of repeating the work.
        StartActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mainScreen = null;
        target.pagerTab = null;
        target.pagerMain = null;
        target.llBannerBottom = null;
        target.frPlayerControls = null;
        target.rlSplash = null;
        target.mProgressLoading = null;
        target.fabCreatePlaylist = null;
        target.appBarLayout = null;
        // Removing the listener drops the anonymous class's reference to the activity, so the view
        // no longer keeps the activity reachable.
        this.progressLoadingView.setOnClickListener(null);
        this.progressLoadingView = null;
        // The superclass runs last and clears the bindings it set up in its own constructor.
        super.unbind();
    }
}
