/*
 * Binds AudioFragment's annotated fields and handlers to views in its inflated layout, on top of
 * the base fragment binding. The constructor finds each required view by id and casts it to its
 * field type. It also routes touches on the show-root switch to switchStatus and debounced clicks
 * on the back icon to clickIVBack. unbind clears those fields and listeners and then the base
 * binding; it works only once.
 */
package com.talrera.music.mp3.player.folder;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment_ViewBinding;

public class AudioFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Kept so unbind can null the fragment's fields; null marks the binding as already cleared.
     */
    private AudioFragment target8;

    /**
     * The two views that get listeners, kept so unbind can detach them.
     */
    private View view8;
    private View view9;

    @SuppressLint({"ClickableViewAccessibility"})
    public AudioFragment_ViewBinding(final AudioFragment fragment, View source) {
        super(fragment, source);
        target8 = fragment;
        fragment.rvFolder = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_audio, "field 'rvFolder'", RecyclerView.class);

        // The switch is fetched as a plain View first because it serves both a field and a touch
        // method, and the description names both for the error message.
        View view =
                Utils.findRequiredView(
                        source, R.id.bestplayer_btn_show_root, "field 'swShowRoot' and method 'switchStatus'");
        fragment.swShowRoot = Utils.castView(view, R.id.bestplayer_btn_show_root, "field 'swShowRoot'", SwitchCompat.class);
        this.view8 = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns switchStatus's result, which is always true, so the switch consumes
                // every touch.
                return fragment.switchStatus(
                        Utils.castParam(v, "onTouch", 0, "switchStatus", 0, SwitchCompat.class), event);
            }
        });

        fragment.swipeRefreshFolders = (SwipeRefreshLayout) Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
        fragment.tvCurrentPath =  Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_current_path, "field 'tvCurrentPath'", TextView.class);

        fragment.ivSongNoSong =  Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivSongNoSong'", ImageView.class);
        fragment.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvSongNoSong'", TextView.class);
        fragment.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        fragment.rootOnAccess = Utils.findRequiredView(source, R.id.bestplayer_box_search, "field 'rootOnAccess'");

        View view2 = Utils.findRequiredView(source, R.id.bestplayer_iv_back, "method 'clickIVBack'");
        this.view9 = view2;
        // ButterKnife's debouncing listener filters rapid repeated clicks before calling
        // clickIVBack.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.clickIVBack();
            }
        });
    }

    @Override
    public void unbind() {
        AudioFragment fragment = target8;
        // A second unbind throws instead of silently doing nothing.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target8 = null;

        fragment.rvFolder = null;
        fragment.swShowRoot = null;
        fragment.swipeRefreshFolders = null;
        fragment.tvCurrentPath = null;

        fragment.ivSongNoSong = null;
        fragment.tvSongNoSong = null;
        fragment.llAdsContainerEmptySong = null;
        fragment.rootOnAccess = null;
        // The listeners are removed so the views no longer hold the fragment through their
        // anonymous handlers.
        view8.setOnTouchListener(null);
        view8 = null;
        view9.setOnClickListener(null);
        view9 = null;
        // The base binding is cleared last, after this class's own fields.
        super.unbind();
    }
}
