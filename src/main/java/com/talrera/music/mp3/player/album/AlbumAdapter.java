/*
 * Feeds a RecyclerView with album rows and ad rows. onCreateViewHolder picks the holder by view
 * type, and each ViewHolder fills its views from the Album at its position in the shared items
 * list. Row and more-button clicks go to the AlbumItemListener given to the constructor.
 */
package com.talrera.music.mp3.player.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import presenter.AlbumItemListener;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Album;

import app.base.AdsViewHolder;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;

import java.util.List;

import app.artwork.CustomCoverStore;

import app.util.AppUtils;
import app.util.DebouncedClickListener;

public class AlbumAdapter extends BaseRecyclerAdapter {

    /**
     * May be null; both click paths check it before calling.
     */
    private AlbumItemListener clickListener;
    /**
     * Read only when a row holder is created, so setGridMode changes the layout of holders made
     * afterwards, not of ones already on screen.
     */
    private boolean gridMode = false;

    public AlbumAdapter(Context context, List data, AlbumItemListener clickListener) {
        super(context, data);

        this.clickListener = clickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is an ad slot
        if (viewType == 1) {
            adsView = LayoutInflater.from(context).inflate(R.layout.view_ads_item_large, parent, false);
            return new AdsViewHolder(adsView, items);
        }

        // Grid mode inflates view_album_item_grid, otherwise view_album_list_item; both must hold
        // the required ids, while the count and more views are optional.
        return new com.talrera.music.mp3.player.album.AlbumAdapter.ViewHolder(LayoutInflater.from(context).inflate((
                gridMode ? R.layout.view_album_item_grid : R.layout.view_album_list_item), parent, false));
    }

    public void setGridMode(boolean isOn) {
        gridMode = isOn;
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.bestplayer_iv_item_album_art) ImageView ivItemAlbumArt;
        @Nullable @BindView(R.id.bestplayer_tv_song_count) TextView tvSongCount;
        @BindView(R.id.bestplayer_tv_item_album_name) TextView tvItemAlbumName;
        @BindView(R.id.bestplayer_tv_item_album_info) TextView tvItemAlbumInfo;
        @Nullable @BindView(R.id.bestplayer_ib_item_album_more_list) ImageView ibItemAlbumMore;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void clear() {
            tvItemAlbumName.setText("");
            tvItemAlbumInfo.setText("");
            if (tvSongCount != null) tvSongCount.setText("0");
        }

        @Override
        public void bind(int position) {
            final Album album = (Album) items.get(position);
            // A custom cover path from CustomCoverStore wins; when it is null the album's own art
            // URI is loaded instead, with the same default drawable for both.
            String imagePath = CustomCoverStore.getAlbumCoverPath(context, album);
            if (imagePath != null) {
                AppUtils.loadPathImage(context,imagePath, R.drawable.ic_img_album_default2, ivItemAlbumArt);
            } else
                AppUtils.loadObjectImage(context, album.getAlbumArtUri(), R.drawable.ic_img_album_default2, ivItemAlbumArt);
            tvItemAlbumName.setText(String.valueOf(album.getAlbumName()));
            tvItemAlbumInfo.setText(String.valueOf(album.getAlbumInfo()));
            if (tvSongCount != null) tvSongCount.setText(String.valueOf(album.getNoOfTracks()));

            // A new listener is set on every bind so the click reports the album now shown in this
            // reused view, not a previous one.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (clickListener != null) clickListener.onAlbumClick(album);
                }
            });
            if (ibItemAlbumMore != null) {
                // The position captured here is the one at bind time and is handed on unchanged to
                // onAlbumMoreClick.
                ibItemAlbumMore.setOnClickListener(view -> onMoreClicked(album, position, view));
            }
        }

        private void onMoreClicked(Album album, int pos, View anchor) {
            if (clickListener != null) clickListener.onAlbumMoreClick(anchor, album, pos);
        }
    }
}
