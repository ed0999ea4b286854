/*
 * Fills EditCoverActivity's view fields from its layout by resource id and routes taps on the
 * accept button to onSave, after the parent binding has bound its own part. Every lookup is
 * required, so an id missing from the layout fails at bind time with an error naming the field or
 * method.
 */
package com.talrera.music.mp3.player.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity_ViewBinding;

public class EditCoverActivity_ViewBinding extends ParentActivity_ViewBinding {
  private EditCoverActivity target;

  private View viewAccept;

  public EditCoverActivity_ViewBinding(final EditCoverActivity target, View source) {
    super(target, source);

    this.target = target;

    target.toolbarEditLyrics = Utils.findRequiredViewAsType(source, R.id.bestplayer_toolbar, "field 'toolbarEditLyrics'", Toolbar.class);
    target.container = Utils.findRequiredView(source, R.id.bestplayer_container, "field 'container'");
    target.tv_revert_default = Utils.findRequiredViewAsType(source, R.id.tv_revert_default, "field 'tv_revert_default'", TextView.class);
    target.tv_search_hint = Utils.findRequiredViewAsType(source, R.id.tv_search_hint, "field 'tv_search_hint'", TextView.class);
    target.tv_hint_download = Utils.findRequiredViewAsType(source, R.id.tv_hint_download, "field 'tv_hint_download'", TextView.class);
    target.tv_use_phone_photo = Utils.findRequiredViewAsType(source, R.id.tv_use_phone_photo, "field 'tv_use_phone_photo'", TextView.class);
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    viewAccept = Utils.findRequiredView(source, R.id.iv_bt_accept, "method 'onSave'");
    // The debouncing listener ignores further clicks until the first one has been handled, so a
    // quick double tap on accept calls onSave once.
    viewAccept.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
  }

  @Override
  public void unbind() {
    EditCoverActivity target = this.target;
    // target is set to null right after this check, so a second unbind throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarEditLyrics = null;
    target.container = null;
    target.tv_revert_default = null;
    target.tv_search_hint = null;
    target.tv_hint_download = null;
    target.tv_use_phone_photo = null;
    target.ivItemSongAvatar = null;

    // The click listener is detached before the view reference is dropped, and the parent binding
    // is released last.
    viewAccept.setOnClickListener(null);
    viewAccept = null;

    super.unbind();
  }
}
