package com.talrera.music.mp3.player.listsong.add2list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Playlist;

import app.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/**
 * Adapter để hiển thị danh sách các playlist trong màn chọn playlist để thêm bài hát vào
 *
 * Adapter chỉ hiển thị các mục cơ bản như tên, ảnh và trạng thái được chọn của playlist.
 */
public class SongToPlaylistAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**Context để tham chiếu nhiều lần*/
    private Context context;

    /**Danh sách các playlist muốn hiển thị*/
    private List<Playlist> playlists;

    /**danh sách id playlist mà bạn muốn thêm bài hát vào*/
    private List<Long> selectedPlaylistIds = new ArrayList<>();

    /**id của playlist hiện tại, không cho chọn chính nó; -1 nếu không có*/
    private long selectedPlaylistId;

    /**
     * The given id is the playlist being edited, or -1 when there is none. That playlist's row can
     * never be selected.
     */
    public SongToPlaylistAdapter(Context context, List<Playlist> playlists, long selectedPlaylistId) {
        this.context = context;
        this.playlists = playlists;
        this.selectedPlaylistId = selectedPlaylistId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.view_add_song_2_playlist_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Trả về danh sách id của những {@link Playlist} được chọn
     *
     * @return danh sách id của {@link Playlist} được chọn
     */
    public List<Long> getSelectedIds() {
        // Returns the live list of ids, in the order they were chosen.
        return selectedPlaylistIds;
    }

    /**
     * Trả về số {@link Playlist} được hiển thị
     *
     * @return số playlist trong danh sách
     */
    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Gắn dữ liệu cho item tại vị trí cho trước
     *
     * @param holder   giao diện chung cho 1 item
     * @param position vị trí phần tử được xây dựng
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Giao diện cho 1 item của recycler view trong màn thêm bài hát cho playlist
     */
    public class ViewHolder extends BaseViewHolder {

        /**phần hiển thị ảnh của Playlist*/
        @BindView(R.id.bestplayer_iv_item_song_to_pl_avatar)
        ImageView ivItemSongToPlAvatar;

        /**phần hiển thị tên playlist*/
        @BindView(R.id.bestplayer_tv_item_song_to_pl_name)
        TextView tvItemSongToPlName;

        /**trạng thái đã chọn playlist này hay chưa*/
        @BindView(R.id.bestplayer_cb_item_playlist_selected)
        CheckBox cbItemPlaylistSelected;

        /**
         * Hàm dựng
         *
         * @param itemView giao diện hiển thị dùng chung của cả 1 item
         */
        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        /**
         * Chọn hoặc bỏ chọn playlist khi click vào checkbox
         *
         * @param playlist playlist mà bạn muốn thêm bài hát vào
         * @param view     checkbox được click
         */
        private void onCheckClicked(Playlist playlist, View view) {
            // This check runs before the selection is touched, so the current playlist's id never
            // enters selectedPlaylistIds. The -1 test means that when no playlist is current,
            // nothing is blocked.
            if (selectedPlaylistId != -1 && selectedPlaylistId == playlist.getId()) {
                AppUtils.showToastResource(context, R.string.bestplayer_msg_add_playlist_to_self);
                return;
            }

            if (selectedPlaylistIds.contains(playlist.getId())) {
                selectedPlaylistIds.remove(playlist.getId());
            }else{
                selectedPlaylistIds.add(playlist.getId());
            }
            // Every row is rebound, so each checkbox is redrawn from selectedPlaylistIds, which is
            // the only record of what is checked.
            notifyDataSetChanged();
        }

        /**
         * Chọn playlist hoặc bỏ chọn playlist để thêm bài hát hoặc không thêm bài hát
         *
         * @param playlist playlist mà bạn muốn thêm bài hát
         * @param view     view được click
         */
        private void onItemClicked(Playlist playlist, View view) {
            // Same rules as onCheckClicked, so tapping the row or its checkbox has the same
            // effect.
            if (selectedPlaylistId != -1 && selectedPlaylistId == playlist.getId()) {
                AppUtils.showToastResource(context, R.string.bestplayer_msg_add_playlist_to_self);
                return;
            }

            if (selectedPlaylistIds.contains(playlist.getId())) {
                selectedPlaylistIds.remove(playlist.getId());
            }else{
                selectedPlaylistIds.add(playlist.getId());
            }
            notifyDataSetChanged();
        }

        /**
         * Hủy bỏ các binding của phần tử trong {@link RecyclerView.ViewHolder}
         */
        @Override
        protected void clear() {
            tvItemSongToPlName.setText("");
        }

        /**
         * Xây dựng giao diện cho 1 item.
         *
         * @param position vị trí của item được xây dựng
         */
        @Override
        public void bind(int position) {
            super.bind(position);

            Playlist playlist = playlists.get(position);

            // Every row shows the default playlist image; no per-playlist artwork is loaded.
            ivItemSongToPlAvatar.setImageResource(R.drawable.ic_img_playlist_default);

            tvItemSongToPlName.setText(playlist.getShowedPlaylistName());

            // Kiểm xem playlist đã được checked chưa
            if (selectedPlaylistIds.contains(playlist.getId())) {
                // Rows are recycled, so the checked state is set from selectedPlaylistIds on every
                // bind.
                cbItemPlaylistSelected.setChecked(true);
            }else{
                cbItemPlaylistSelected.setChecked(false);
            }

            // Không cho chọn chính playlist hiện tại
            if (selectedPlaylistId != -1 && selectedPlaylistId == playlist.getId()) {
                // A disabled checkbox ignores taps, but the row itself still reacts and shows the
                // add-to-self message.
                cbItemPlaylistSelected.setEnabled(false);
            } else {
                cbItemPlaylistSelected.setEnabled(true);
            }

            // Click vào checkbox
            cbItemPlaylistSelected.setOnClickListener(view -> onCheckClicked(playlist, view));


            // Click vào item của playlist
            itemView.setOnClickListener(view -> onItemClicked(playlist, view));
        }
    }
}
