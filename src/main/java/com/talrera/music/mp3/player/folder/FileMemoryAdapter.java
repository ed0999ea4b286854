/*
 * Shows a mixed list of FileInfo entries in a RecyclerView, using a song row or a file/folder row
 * for each entry. getItemViewType picks the type from whether an entry carries a Song,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the position to the
 * holder, whose bind reads the shared fileInfos list itself. Both holders are inner classes, so
 * they use the adapter's context, list and listeners directly. Taps on file rows go to the
 * FileClickListener and taps on song rows to the SongActionListener. setFileInfos swaps the list
 * and redraws all rows.
 */
package com.talrera.music.mp3.player.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.FileInfo;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;

import app.artwork.CustomCoverStore;
import app.storage.StorageFileUtils;
import app.ui.browse.FileClickListener;
import app.util.AppUtils;

import app.base.BaseViewHolder;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import songlist.SongActionListener;

public class FileMemoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    /**
     * Backing list shared by both holder types. The item count and every bind read it, so it must
     * not be null. Only the constructor and setFileInfos assign it.
     */
    private List<FileInfo> fileInfos;
    /**
     * Either listener may be null; the matching holder then ignores its taps.
     */
    private FileClickListener mediaListener;
    private SongActionListener songListener;
    public FileMemoryAdapter(Context context, List<FileInfo> fileInfos, FileClickListener mediaListener, SongActionListener songListener){
        this.context = context;
        this.fileInfos = fileInfos;
        this.songListener = songListener;
        this.mediaListener = mediaListener;
    }
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for entries with a song. Every other value, including
        // 0, gets the file row layout.
        if (viewType == 1){
            // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
            // the layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.view_song_item,parent,false);
            return new SongViewHolder(view);

        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_list_media_item,parent,false);
            return new ViewHolder(view);
        }
    }
    public void setFileInfos(List<FileInfo> fileInfos){
        this.fileInfos = fileInfos;
        // Rebinds every visible row, since no finer change events are worked out between the old
        // and new lists.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // All binding work happens in the holder, which looks up fileInfos at this position
        // itself.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Throws if fileInfos is null, so neither the constructor nor setFileInfos may be given a
        // null list.
        return fileInfos.size();
    }

    // 1: song row, 0: file or folder row
    @Override
    public int getItemViewType(int position) {
        FileInfo fileInfo = fileInfos.get(position);
        // Only the song field decides: a FileInfo with song set becomes a song row even if it is
        // marked as a directory.
        if (fileInfo.song != null){
            return 1;
        }
        else
            return 0;
    }

    /**
     * Row for a plain file or folder entry. timeCreate and itemSizeCount can be null because their
     * views are optional in the layout.
     */
    public class ViewHolder extends BaseViewHolder{
        @BindView(R.id.bestplayer_item_name_folder)
        TextView title;
        @BindView(R.id.bestplayer_item_create_time)
        @Nullable
        TextView timeCreate;
        @BindView(R.id.bestplayer_item_size)
        @Nullable
        TextView itemSizeCount;
        @BindView(R.id.bestplayer_item_thumbnail_image)
        ImageView thumbnail;
        @BindView(R.id.bestplayer_item_more_option)
        ImageView moreOption;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
        /**
         * A tap on the more icon goes to onFileClicked, while a tap on the row itself goes to
         * onFileItemClicked through onItemClick below.
         */
        private void onMoreClick(FileInfo fileInfo,int position,View view){
            if (mediaListener != null){
                mediaListener.onFileClicked(view, fileInfo, position);
            }
        }
        private void onItemClick(FileInfo fileInfo,int position,View view){
            if (mediaListener != null){
                mediaListener.onFileItemClicked(view, fileInfo, position);
            }
        }

        @Override
        protected void clear() {
            // The null checks mirror the optional bindings of the two time and size views.
            title.setText("");
            if (timeCreate != null) {
                timeCreate.setText("");
            }
            if (itemSizeCount != null) {
                itemSizeCount.setText("");
            }
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // The entry and position fetched here are captured by the click lambdas at the end of
            // bind.
            FileInfo fileInfo = fileInfos.get(position);
            String filepath = fileInfo.getPath();
            title.setText(fileInfo.getName());
            // Checks the stored flag first and falls back to the file system. An entry whose flag
            // is false but whose path is a directory still gets the folder icon.
            if (fileInfo.isDirectory || new File(fileInfo.getPath()).isDirectory()){
                Glide.with(context).load(R.drawable.ic_folder2).into(thumbnail);
            }
            else {
                // A non-directory entry gets the song icon only when StorageFileUtils recognises
                // its path as an audio file name; other files get no image load here.
                if (StorageFileUtils.isAudioFileName(filepath)){
                    Glide.with(context).load(R.drawable.ic_img_song_default).into(thumbnail);
                }
            }
            if (timeCreate != null) {
                // The modification time of the path is formatted with the date-time pattern
                // StorageFileUtils returns for this context.
                String timeModified = StorageFileUtils.formatModifiedTime(filepath, StorageFileUtils.getDateTimePattern(context));
                timeCreate.setText(timeModified);
            }

            // Listeners are set again on every bind, so a recycled row reports the entry and
            // position it now shows.
            moreOption.setOnClickListener(view -> onMoreClick(fileInfo, position, view));
            itemView.setOnClickListener(view -> onItemClick(fileInfo, position, view));
        }
    }


    /**
     * Row for an entry that carries a Song: cover, title, file name, duration and a play-state
     * indicator.
     */
    public class SongViewHolder extends BaseViewHolder{



        @BindView(R.id.bestplayer_iv_item_song_visualization)
        ImageView ivItemSongVisualization;
        @BindView(R.id.bestplayer_iv_item_normal)
        ImageView ivItemNormal;
        @BindView(R.id.bestplayer_iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.bestplayer_ib_item_song_more)
        ImageView ibItemSongMore;
        @BindView(R.id.bestplayer_tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.bestplayer_tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.bestplayer_tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.bestplayer_rl_song)
        RelativeLayout rlSong;



        public SongViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);


        }
        private void onMoreClick(Song song,int position,View view){
            if (songListener != null){
                // The view is tagged with -1L before it is handed to the listener.
                view.setTag(-1L);
                songListener.onSongMoreClick(view, song, position);
            }
        }
        private void onItemClick(Song song,int position,View view){
            if (songListener != null){
                // A row tap passes only the song and position; the tapped view is not forwarded.
                songListener.onSongClick(song, position);
            }
        }

        @Override
        protected void clear() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
            // Restores the idle wave image; bind sets the visibility of both indicator views
            // again.
            ivItemNormal.setImageResource(R.drawable.music_wave);

        }



        @Override
        public void bind(int position) {
            super.bind(position);


            // Only entries with a non-null song reach this holder, because getItemViewType sends
            // them here.
            FileInfo  fileInfo = fileInfos.get(position);
            Song song = fileInfo.song;
            String data = song.getData();
            // A custom cover path from CustomCoverStore takes precedence; without one, the song's
            // data path goes to the same loader.
            String coverPath = CustomCoverStore.getSongCoverPath(context, song);
            if (coverPath != null) {
                AppUtils.loadSongDefault(context, coverPath, ivItemSongAvatar);
            } else {
                AppUtils.loadSongDefault(context, data, ivItemSongAvatar);
            }
            tvItemSongTitle.setText(song.getTitle());
            // The second line shows the song's file name from getNameFile.
            tvItemSongArtist.setText(song.getNameFile());
            tvItemSongDuration.setText(String.valueOf(AppUtils.formatTime(song.getDuration())));
            ivItemNormal.setImageResource(R.drawable.music_wave);
            // There are three states, matched by cursorId: the current and playing song shows the
            // animated wave from R.raw.wave, the current but paused song shows the static active
            // wave, and any other song hides both indicator views.
            if (PlayerServiceManager.isPlaying() && PlayerServiceManager.getCurrentSong().cursorId == song.cursorId){
                DebugLog.loge("Playing : " + song.getTitle());
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                Glide.with(context).load( R.raw.wave).into(ivItemSongVisualization);
            }
            else if (PlayerServiceManager.getCurrentSong().cursorId == song.cursorId) {
                DebugLog.loge("Pause : " + song.getTitle());
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setImageResource(R.drawable.music_wave_active);
            }
            else {

                ivItemSongVisualization.setVisibility(View.GONE);
                ivItemNormal.setVisibility(View.GONE);
            }


            // Set again on each bind, so a recycled row reports this song and position.
            ibItemSongMore.setOnClickListener(view -> onMoreClick(song, position, view));
            itemView.setOnClickListener(view -> onItemClick(song, position, view));
        }
    }
}
