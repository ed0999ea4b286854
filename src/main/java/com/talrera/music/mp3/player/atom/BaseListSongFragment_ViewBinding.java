/*
 * Wires a song list fragment's views to its fields and click handlers, and undoes that wiring on
 * unbind. The parent binding's constructor runs first. Each view is then looked up in the source
 * view: most are optional and skipped when the layout lacks them, while the play-order button is
 * required. Every clickable view is kept in a private field so that unbind can detach its
 * listener. Unbind clears the fragment fields and listeners first and calls the parent's unbind
 * last.
 */
package com.talrera.music.mp3.player.atom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class BaseListSongFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Fragment the bindings write into; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private BaseListSongFragment target;

  /**
   * This and the following private views are held only so unbind can remove their listeners; each
   * stays null when the layout lacks that view.
   */
  private View mulSelection;

  private View playOrderList;

  private View ibDetailBack;

  private View iv_mul_act_share;

  private View iv_mul_act_shuffle;

  private View iv_mul_act_play;

  private View iv_mul_act_add_playlist;

  private View iv_mul_act_add_to_next_play;

  private View iv_mul_act_add_to_queue;

  private View iv_mul_act_delete;

  private View iv_mul_close;

  public BaseListSongFragment_ViewBinding(final BaseListSongFragment target, View source) {
    super(target, source);

    this.target = target;

    // Optional lookup: the field becomes null when the layout has no such id instead of failing,
    // so fragment code must null-check layoutActionsMul and tvCountSel.
    target.layoutActionsMul = Utils.findOptionalViewAsType(source, R.id.layout_mul_actions, "field 'layoutActionsMul'", ViewGroup.class);
    target.tvCountSel = Utils.findOptionalViewAsType(source, R.id.tv_num_sel, "field 'tvCountSel'", TextView.class);
    // Plain findViewById rather than a required lookup, so a missing multi-select toggle leaves
    // ivMulSel null and no listener is attached.
    View view = source.findViewById(R.id.iv_mul_sel);
    target.ivMulSel = Utils.castView(view, R.id.iv_mul_sel, "field 'ivMulSel'", ImageView.class);
    if (view != null) {
      mulSelection = view;
      // ButterKnife's debouncing listener drops clicks that arrive while an earlier debounced
      // click is still pending, so a quick double tap reaches the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onOffMultiSel(v);
        }
      });
    }
    // Required lookup: the library throws if the layout has no play-order button, so this view and
    // its listener always exist after construction.
    view = Utils.findRequiredView(source, R.id.bestplayer_btn_play_order_list, "field 'btnPlayOrderList' and method 'playOrderAllSong'");
    target.btnPlayOrderList = view;
    playOrderList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playOrderAllSong();
      }
    });
    // The shuffle button is required but bound only as a field; no click handler is attached to it
    // here.
    target.btnPlayShuffleList = Utils.findRequiredView(source, R.id.bestplayer_btn_shuft_list, "field 'btnPlayShuffleList'");
    view = source.findViewById(R.id.bestplayer_ib_detail_back);
    if (view != null) {
      ibDetailBack = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onBack();
        }
      });
    }
    // Each multi-select action button from here on follows the same pattern: optional, and wired
    // to its own fragment handler only when present.
    view = source.findViewById(R.id.iv_mul_act_share);
    if (view != null) {
      iv_mul_act_share = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMulActShare();
        }
      });
    }
    view = source.findViewById(R.id.iv_mul_act_shuffle);
    if (view != null) {
      iv_mul_act_shuffle = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMulActShuffle();
        }
      });
    }
    view = source.findViewById(R.id.iv_mul_act_play);
    if (view != null) {
      iv_mul_act_play = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMulActPlay();
        }
      });
    }
    view = source.findViewById(R.id.iv_mul_act_add_playlist);
    if (view != null) {
      iv_mul_act_add_playlist = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMulActAddPlaylist();
        }
      });
    }
    view = source.findViewById(R.id.iv_mul_act_add_to_next_play);
    if (view != null) {
      iv_mul_act_add_to_next_play = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMulActAddNextPlay();
        }
      });
    }
    view = source.findViewById(R.id.iv_mul_act_add_to_queue);
    if (view != null) {
      iv_mul_act_add_to_queue = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMulActAddPlayQueue();
        }
      });
    }
    view = source.findViewById(R.id.iv_mul_act_delete);
    if (view != null) {
      iv_mul_act_delete = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMulActDelete();
        }
      });
    }
    view = source.findViewById(R.id.iv_mul_close);
    if (view != null) {
      iv_mul_close = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMulClose();
        }
      });
    }
  }

  @Override
  public void unbind() {
    BaseListSongFragment target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutActionsMul = null;
    target.tvCountSel = null;
    target.ivMulSel = null;
    target.btnPlayOrderList = null;
    target.btnPlayShuffleList = null;

    if (mulSelection != null) {
      mulSelection.setOnClickListener(null);
      mulSelection = null;
    }
    // No null check here because the constructor's required lookup guarantees playOrderList was
    // set.
    playOrderList.setOnClickListener(null);
    playOrderList = null;
    if (ibDetailBack != null) {
      ibDetailBack.setOnClickListener(null);
      ibDetailBack = null;
    }
    if (iv_mul_act_share != null) {
      iv_mul_act_share.setOnClickListener(null);
      iv_mul_act_share = null;
    }
    if (iv_mul_act_shuffle != null) {
      iv_mul_act_shuffle.setOnClickListener(null);
      iv_mul_act_shuffle = null;
    }
    if (iv_mul_act_play != null) {
      iv_mul_act_play.setOnClickListener(null);
      iv_mul_act_play = null;
    }
    if (iv_mul_act_add_playlist != null) {
      iv_mul_act_add_playlist.setOnClickListener(null);
      iv_mul_act_add_playlist = null;
    }
    if (iv_mul_act_add_to_next_play != null) {
      iv_mul_act_add_to_next_play.setOnClickListener(null);
      iv_mul_act_add_to_next_play = null;
    }
    if (iv_mul_act_add_to_queue != null) {
      iv_mul_act_add_to_queue.setOnClickListener(null);
      iv_mul_act_add_to_queue = null;
    }
    if (iv_mul_act_delete != null) {
      iv_mul_act_delete.setOnClickListener(null);
      iv_mul_act_delete = null;
    }
    if (iv_mul_close != null) {
      iv_mul_close.setOnClickListener(null);
      iv_mul_close = null;
    }

    // The parent's unbind runs last, after this class has released its own fields and listeners.
    super.unbind();
  }
}
