/*
 * Binds a FolderFragment to its layout. The constructor lets the base binding run, then fills the
 * list, refresh, empty-state and panel fields, and routes touches on the show-root switch to
 * switchStatus. The switch view is kept in a field so unbind can remove its touch listener; unbind
 * may run only once and nulls every field it set.
 */
package com.talrera.music.mp3.player.folder;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment_ViewBinding;

public class FolderFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FolderFragment target;

  /**
   * Same view as the fragment's swShowRoot, held here so the touch listener can be removed.
   */
  private View showRootView;

  /**
   * The touch listener below never calls performClick, which lint flags; the annotation suppresses
   * that warning.
   */
  @SuppressLint("ClickableViewAccessibility")
  public FolderFragment_ViewBinding(final FolderFragment target, View source) {
    super(target, source);

    this.target = target;

    target.rvFolders = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_folders, "field 'rvFolders'", RecyclerView.class);
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.ivNoFolders = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivNoFolders'", ImageView.class);
    target.llAdsContainerEmptyFolder = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptyFolder'", LinearLayout.class);
    target.tvNoFolders = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvNoFolders'", TextView.class);
    target.frTreeFolder = Utils.findRequiredViewAsType(source, R.id.bestplayer_fr_tree_folder, "field 'frTreeFolder'", FrameLayout.class);
    target.frfolderDetail = Utils.findRequiredViewAsType(source, R.id.bestplayer_fr_folder_details, "field 'frfolderDetail'", FrameLayout.class);
    View view;
    // One lookup serves both the field and the touch handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_show_root, "field 'swShowRoot' and method 'switchStatus'");
    target.swShowRoot = Utils.castView(view, R.id.bestplayer_btn_show_root, "field 'swShowRoot'", SwitchCompat.class);
    showRootView = view;
    // A touch listener is used rather than a click listener, so whether the switch toggles depends
    // on what switchStatus returns.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // castParam casts the touched view to SwitchCompat before passing it on.
        return target.switchStatus(Utils.castParam(v, "onTouch", 0, "switchStatus", 0, SwitchCompat.class), event);
      }
    });
    target.rootOnAccess = Utils.findRequiredView(source, R.id.bestplayer_box_search, "field 'rootOnAccess'");
  }

  @Override
  public void unbind() {
    FolderFragment target = this.target;
    // Calling unbind twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFolders = null;
    target.swipeRefreshFolders = null;
    target.ivNoFolders = null;
    target.llAdsContainerEmptyFolder = null;
    target.tvNoFolders = null;
    target.frTreeFolder = null;
    target.frfolderDetail = null;
    target.swShowRoot = null;
    target.rootOnAccess = null;

    // Removing the listener stops later touches from reaching a fragment whose fields are now
    // null.
    showRootView.setOnTouchListener(null);
    showRootView = null;

    super.unbind();
  }
}
