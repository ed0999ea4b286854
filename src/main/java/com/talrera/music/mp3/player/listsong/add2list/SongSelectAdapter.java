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
import com.talrera.music.mp3.object.playeritem.Song;

import app.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.artwork.CustomCoverStore;

import app.util.AppUtils;

/**
 * Adapter để hiển thị danh sách các bài hát trong màn chọn bài hát để thêm vào playlist
 * 
 * Adapter chỉ hiển thị các mục cơ bản như tên, nghệ sĩ, ảnh bài hát và trạng thái được chọn.
 */
public class SongSelectAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**Context để tham chiếu nhiều lần*/
    private Context context;

    /**danh sách bài hát cần hiển thị lên recycler view*/
    private List<Song> songs;

    /**danh sách bài hát được chọn và add vào playlist*/
    private List<Song> selectedSongs = new ArrayList<>();

    /**Lắng nghe thay đổi số bài hát được chọn*/
   private SelectionListener listener;

    /**
     * The songs list is kept by reference, not copied. Changes the caller makes to it appear on
     * the next rebind.
     */
    public SongSelectAdapter(Context context, List<Song> songs, SelectionListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.view_selected_song, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Lấy ra những bài hát mà người dùng đã chọn
     *
     * @return danh sách bài hát được chọn để add vào playlist
     */
    public List<Song> getSelectedSongs() {
        // Returns the live selection list, not a copy. Later toggles show up in it, and changes
        // the caller makes to it alter which rows are checked.
        return selectedSongs;
    }

    /**
     * Lấy ra số bài hát hiện có
     *
     * @return số bài hát hiện có để hiển thị lên recycler view
     */
    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Set bài hát lên item của recycler view
     *
     * @param holder   view holder của item
     * @param position vị trí của item
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Called after every toggle with the new selection size. For example, deselecting one of four
     * selected songs reports 3.
     */
    public interface SelectionListener{
        void onSelectedCountChanged(int count);
    }

    /**
     * Giao diện cho 1 item của recycler view trong màn thêm bài hát cho playlist
     */
    public class ViewHolder extends BaseViewHolder {
        /**Ảnh bài hát của bài hát cần hiển thị*/
        @BindView(R.id.bestplayer_iv_item_song_avatar)
        ImageView ivItemSongAvatar;

        /**Tên bài hát muốn hiển thị*/
        @BindView(R.id.bestplayer_tv_item_song_title)
        TextView tvItemSongTitle;

        /**Tên nghệ sĩ của bài hát muốn hiển thị*/
        @BindView(R.id.bestplayer_tv_item_song_artist)
        TextView tvItemSongArtist;

        /**Check box hiển thị trạng thái của bài hát được chọn hay chưa*/
        @BindView(R.id.bestplayer_cb_item_song_selected)
        CheckBox cbItemSongSelected;

        @BindView(R.id.bestplayer_iv_item_add_song_chosen)
        ImageView ivSongSelected;
        /**
         * Hàm dựng
         *
         * @param itemView layout dùng chung của toàn bộ item trong recycler view
         */
        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        /**
         * Lựa chọn bài hát thêm hoặc bớt bài hát để add vào playlist.
         *
         * @param song bài hát mà người dùng đã click chọn thêm hoặc bớt
         * @param view view được click
         */
        private void toggleSelection(Song song, View view) {
            // Membership is tested with List.contains and remove, which use Song's equals. A song
            // is never stored twice, because add runs only when the song is absent.
            if (selectedSongs.contains(song)) {
                selectedSongs.remove(song);
                cbItemSongSelected.setChecked(false);
            } else {
                selectedSongs.add(song);
                cbItemSongSelected.setChecked(true);
            }

            // Báo số bài hát đang được chọn
            if (listener != null){
                // The listener may be null; in that case count changes are not reported.
                listener.onSelectedCountChanged(selectedSongs.size()  );
            }
        }

        /**
         * Hủy bỏ các binding của phần tử trong {@link RecyclerView.ViewHolder}
         */
        @Override
        protected void clear() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
        }

        /**
         * Khởi tạo giao diện cho phần tử trong {@link RecyclerView}
         *
         * @param position vị trí của {@link RecyclerView.ViewHolder}
         */
        @Override
        public void bind(int position) {
            super.bind(position);

            Song song = songs.get(position);

            // Set tên bài hát và tên nghệ sĩ của bài hát lên views
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());

            // Hiển thị ảnh bìa đã lưu nếu có, nếu không thì lấy ảnh từ file bài hát
            String songFilePath = CustomCoverStore.getSongCoverPath(context, song);

            // A stored custom cover takes precedence. A null path means none is stored, and the
            // artwork is loaded from the song's data instead.
            if (songFilePath != null) {
                AppUtils.loadSongDefault(context,songFilePath, ivItemSongAvatar);

            } else {
                AppUtils.loadSongCoverDefault(context, song.getData(), ivItemSongAvatar);
            }

            // Holders are recycled, so the check state is set from the selection list on every
            // bind rather than carried over from a previous row.
            if (selectedSongs.contains(song)) {
                cbItemSongSelected.setChecked(true);
            } else {
                cbItemSongSelected.setChecked(false);
            }

            // The click listener is replaced on each bind, so a recycled row toggles the song it
            // now shows.
            itemView.setOnClickListener(view -> toggleSelection(song, view));
        }
    }
}
