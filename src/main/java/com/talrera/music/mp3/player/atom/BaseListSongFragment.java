/*
 * Song-list fragment base that adds a multi-select mode and playback-driven redraws on top of
 * BaseFragment's ad handling. Tapping the select-all control enters select mode, which swaps the
 * play and shuffle buttons for an action bar. Each action reads the adapter's selected songs, does
 * nothing when none are selected, and hands them to PlayerServiceManager, a share, the playlist
 * screen or a delete dialog; every action except delete then leaves select mode. A back press
 * leaves select mode before any other back handling. While resumed, the fragment listens to
 * playback on a BaseMusicActivity, and each playback or media store callback redraws the adapter's
 * play states.
 */
package com.talrera.music.mp3.player.atom;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.listsong.add2list.AddSong2PlaylistActivity;
import com.talrera.music.mp3.player.song.SongAdapter;
import com.talrera.music.mp3.service.PlayerServiceManager;

import java.util.ArrayList;

import app.contextmenu.ItemActionHandler;
import app.contextmenu.PendingAction;

import app.listener.PlaybackListener;

import app.util.AppUtils;

import app.storage.StorageFileUtils;

public class BaseListSongFragment extends BaseFragment implements PlaybackListener {
   @BindView(R.id.bestplayer_btn_play_order_list)
   protected View btnPlayOrderList;
   @BindView(R.id.bestplayer_btn_shuft_list)
   protected View btnPlayShuffleList;
   /**
    * The full song list that playOrderAllSong plays in order.
    */
   protected ArrayList<Song> allSongs = new ArrayList<>();
   /**
    * Every use checks adapter for null, so the fragment still works while none is set.
    */
   protected SongAdapter adapter;
   @BindView(R.id.tv_num_sel)
   TextView tvCountSel;
   @BindView(R.id.iv_mul_sel)
   ImageView ivMulSel;
   @BindView(R.id.layout_mul_actions)
   ViewGroup layoutActionsMul;

   /**
    * Acts only while the adapter is in select mode, so a second call does nothing. It also
    * restores the play buttons and removes the icon tint set in onOffMultiSel.
    */
   private void exitMultiSelect() {
      if (this.adapter != null && this.adapter.isSelectMode()) {
         this.adapter.toggleSelectMode();
         this.setMultiSelectVisible(false);
         if (this.ivMulSel != null) {
            this.ivMulSel.clearColorFilter();
         }
      }

   }

   private ArrayList<Song> getSelectedSongs() {
      // Without an adapter an empty list comes back, which each action treats as nothing selected.
      return this.adapter != null ? this.adapter.getSelectedSongs() : new ArrayList<>();
   }


   /**
    * In the SD card case, a context that is not a ParentActivity leads to no action at all.
    * Otherwise the delete is stored on the activity as a PendingAction and not run here.
    */
   private void deleteSongs(ArrayList songs, MaterialDialog dialog, DialogAction t) {
      // Below Android 11, songs on the SD card need storage access before they can be deleted.
      if (Build.VERSION.SDK_INT >= 30 || !StorageFileUtils.anySongOnSdCard(this.getContext(), songs)) {
         (new ItemActionHandler(this.getContext())).deleteSongs(songs);
      } else if (this.getContext() instanceof ParentActivity) {
         ((ParentActivity)this.getContext()).setFileOpCallback(new PendingAction(PendingAction.ActionType.DELETE, songs));
         StorageFileUtils.addTransparentOverlay(this.getContext());
      }
   }

   /**
    * For one song, its title heads the dialog. For several, the count starts the message, e.g. 3
    * songs give "3 " followed by the multi-song string. Deletion runs only on the positive button.
    */
   private void confirmDelete(ArrayList<Song> songs) {
      String content;
      String title;
      if (songs.size() == 1) {
         content = this.getString(R.string.bestplayer_confirm_delete_song);
         title = ((Song)songs.get(0)).getTitle();
      } else {
         content = songs.size() + " " + this.getString(R.string.bestplayer_info_song_multi);
         title = this.getString(R.string.bestplayer_title_confirm_delete_mul);
      }

      (new MaterialDialog.Builder(this.getContext())).title(title).content(content).negativeText(R.string.bestplayer_msg_cancel).positiveText(R.string.bestplayer_mi_delete).onPositive((dialog, t) -> {
         this.deleteSongs(songs, dialog, t);
      }).build().show();
   }

   /**
    * Showing the bar resets the count label to [0]. btnPlayOrderList and btnPlayShuffleList are
    * used without a null check whenever layoutActionsMul is bound.
    */
   private void setMultiSelectVisible(boolean isVisible) {
      if (this.layoutActionsMul != null) {
         if (isVisible) {
            this.layoutActionsMul.setVisibility(View.VISIBLE);
            this.onSelectionChanged(0);
            this.btnPlayOrderList.setVisibility(View.GONE);
            this.btnPlayShuffleList.setVisibility(View.GONE);
         } else {
            this.layoutActionsMul.setVisibility(View.GONE);
            this.btnPlayOrderList.setVisibility(View.VISIBLE);
            this.btnPlayShuffleList.setVisibility(View.VISIBLE);
         }
      }

   }

   /**
    * Play states are recomputed before the notify, so the redraw shows the current song's state.
    */
   private void resetAdapter() {
      if (this.adapter != null) {
         this.adapter.updatePlayStates();
         this.adapter.notifyDataSetChanged();
      }

   }

   protected void onBeforeRefresh() {
      if (this.adapter != null) {
         this.adapter.onBeforeRefresh();
      }

   }

   /**
    * In select mode the press only ends the selection; outside it, BaseFragment's child and back
    * stack handling runs.
    */
   protected boolean handleBackPress() {
      if (this.adapter != null && this.adapter.isSelectMode()) {
         this.exitMultiSelect();
         return true;
      } else {
         return super.handleBackPress();
      }
   }

   @OnClick({R.id.bestplayer_iv_back_song_fragment})
   @Optional
   void onBack() {
      if (this.adapter != null && this.adapter.isSelectMode()) {
         this.exitMultiSelect();
      } else {
         // getParentActivity is null unless the fragment attached to a ParentActivity.
         this.getParentActivity().onBackPressed();
      }

   }

   @OnClick({R.id.bestplayer_btn_mul_act_add_next_play})
   @Optional
   void onMulActAddNextPlay() {
      ArrayList<Song> selected = this.getSelectedSongs();
      if (!selected.isEmpty()) {
         PlayerServiceManager.addSongsToQueue(selected);
         this.exitMultiSelect();
      }
   }

   @OnClick({R.id.bestplayer_btn_mul_act_add_play_queue})
   @Optional
   void onMulActAddPlayQueue() {
      ArrayList<Song> selected = this.getSelectedSongs();
      if (!selected.isEmpty()) {
         PlayerServiceManager.enqueueSongs(selected);
         this.exitMultiSelect();
      }
   }

   @OnClick({R.id.bestplayer_btn_mul_act_add_playlist})
   @Optional
   void onMulActAddPlaylist() {
      ArrayList<Song> selected = this.getSelectedSongs();
      if (!selected.isEmpty()) {
         Intent i = new Intent(this.getContext(), AddSong2PlaylistActivity.class);
         i.putExtra("LIST_SONG", "LIST_SONG");
         // The selection reaches the playlist screen through a static field set before
         // startActivity; the LIST_SONG extra carries its own key as its value.
         AddSong2PlaylistActivity.selectedSongs = selected;
         this.startActivity(i);
         this.exitMultiSelect();
      }
   }

   @OnClick({R.id.bestplayer_btn_mul_act_delete_list})
   @Optional
   void onMulActDelete() {
      ArrayList<Song> selected = this.getSelectedSongs();
      if (!selected.isEmpty()) {
         Song currentSong = PlayerServiceManager.getCurrentSong();
         // contains relies on Song.equals. A match with the playing song shows a warning and no
         // dialog, and select mode stays on.
         if (currentSong != null && selected.contains(currentSong)) {
            AppUtils.showToastResource(this.getContext(), R.string.bestplayer_warning_del_playing_song);
         } else {
            this.confirmDelete(selected);
         }
      }
   }

   @OnClick({R.id.bestplayer_btn_mul_act_play_list})
   @Optional
   void onMulActPlay() {
      ArrayList<Song> selected = this.getSelectedSongs();
      if (!selected.isEmpty()) {
         // The selected songs play from index 0.
         PlayerServiceManager.playQueueFromStart(selected, 0, true);
         this.exitMultiSelect();
      }
   }

   @OnClick({R.id.bestplayer_btn_mul_act_share_list})
   @Optional
   void onMulActShare() {
      ArrayList<Song> selected = this.getSelectedSongs();
      if (!selected.isEmpty()) {
         AppUtils.shareSongs(this.getContext(), selected);
         this.exitMultiSelect();
      }
   }

   @OnClick({R.id.bestplayer_btn_mul_act_shuffle_list})
   @Optional
   void onMulActShuffle() {
      ArrayList<Song> selected = this.getSelectedSongs();
      if (!selected.isEmpty()) {
         PlayerServiceManager.playShuffled(selected, true);
         this.exitMultiSelect();
      }
   }

   @OnClick({R.id.bestplayer_fl_sel_all})
   @Optional
   void onOffMultiSel(View v) {
      if (this.adapter != null) {
         if (this.adapter.isSelectMode()) {
            this.adapter.toggleSelectAll();
         } else {
            this.adapter.toggleSelectMode();
            this.setMultiSelectVisible(this.adapter.isSelectMode());
            if (this.ivMulSel != null) {
               this.ivMulSel.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.colorPrimary2));
            }
         }

      }
   }

   @Optional
   @OnClick({R.id.bestplayer_btn_mul_act_close})
   void onMulClose() {
      this.exitMultiSelect();
   }

   public void onRepeatModeChanged() {
   }

   public void onShuffleModeChanged() {
   }

   public void onMetaChanged() {
      this.resetAdapter();
   }

   public void onPause() {
      super.onPause();
      // Pairs with addListener in onResume, so a paused fragment gets no playback callbacks.
      if (this.getActivity() instanceof BaseMusicActivity) {
         ((BaseMusicActivity)this.getActivity()).removeListener(this);
      }

   }

   /**
    * The listener is added and the adapter redrawn before super.onResume, which may then put an ad
    * at the front.
    */
   public void onResume() {
      if (this.getActivity() instanceof BaseMusicActivity) {
         ((BaseMusicActivity)this.getActivity()).addListener(this);
         this.resetAdapter();
      }

      super.onResume();
   }

   /**
    * For example, 3 selected songs show "[3]".
    */
   public void onSelectionChanged(int count) {
      if (this.tvCountSel != null) {
         this.tvCountSel.setText("[" + count + "]");
      }

   }

   public void onPlaybackServiceConnected() {
      this.resetAdapter();
   }

   public void onPlayStateChanged() {
      this.resetAdapter();
   }

   public void onQueueChanged() {
      this.resetAdapter();
   }

   public void onMediaStoreChanged() {
      this.resetAdapter();
   }

   public void onPlaybackServiceDisconnected() {
      this.resetAdapter();
   }

   @OnClick({R.id.bestplayer_ib_play_order_song})
   void playOrderAllSong() {
      PlayerServiceManager.playQueueFromStart(this.allSongs, 0, true);
   }
}
