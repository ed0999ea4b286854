/*
 * Feeds a list of playlists built from three kinds of rows: an ad row, a playlist row and a header
 * row with a title and count. onCreateViewHolder picks the layout from the view type. Each
 * holder's bind reads its entry from the shared items list at its position and casts it to the
 * type that row expects. Playlist rows fill their cover through a chain of fallbacks, ask for a
 * track count and pass taps on the row and on the more button to the listener.
 */
package com.talrera.music.mp3.player.listsong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Playlist;

import app.artwork.CustomCoverStore;
import app.playlist.PlaylistHeader;
import app.playlist.PlaylistItemListener;
import app.playlist.PlaylistTrackCountTask;
import app.util.AppUtils;
import app.util.DebouncedClickListener;

import app.base.AdsViewHolder;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;

import java.util.List;

public class PlaylistAdapter extends BaseRecyclerAdapter {
    private int viewType = 0;
    private PlaylistItemListener listener;

    public PlaylistAdapter(Context context, List items, PlaylistItemListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gives an ad row on the large ad layout, handed the items list. Type 0 gives
        // a playlist row, and any other value a header row.
        if (viewType == 1) {
            adsView = LayoutInflater.from(context).inflate(R.layout.view_ads_item_large, parent, false);
            return new AdsViewHolder(adsView, items);
        } else if (viewType  == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_playlist_item, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_playlist_header, parent, false);
            return new HViewHolder(view);
        }
    }

    public class HViewHolder extends BaseViewHolder {
        @BindView(R.id.bestplayer_title)
        TextView tvTitle;

        public HViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // The entry here must be a PlaylistHeader or the cast throws. A title resource reading
            // "Playlists" with a count of 3 shows "Playlists (3)".
            PlaylistHeader playlistHeader = (PlaylistHeader) items.get(position);
            tvTitle.setText(context.getString(playlistHeader.getTitleRes()) + " (" + playlistHeader.getCount() +")");
        }

        @Override
        protected void clear() {
            tvTitle.setText("");
        }
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.bestplayer_iv_playlist_art)
        ImageView ivPlaylistArt;

        @BindView(R.id.bestplayer_tv_playlist_name)
        TextView tvPlaylistName;

        @BindView(R.id.bestplayer_tv_playlist_info)
        TextView tvPlaylistInfo;

        @BindView(R.id.bestplayer_ib_item_playlist_more)
        ImageView ibItemPlaylistMore;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Only the more button reaches onPlaylistMoreClick, and it passes the tapped view along.
         */
        private void onMoreClick(Playlist playlist, int position, View view) {
            if (listener != null) {
                listener.onPlaylistMoreClick(view, playlist, position);
            }
        }

        @Override
        protected void clear() {
            // Only the two texts are reset; the cover image keeps the last one set until the next
            // bind replaces it.
            tvPlaylistName.setText("");
            tvPlaylistInfo.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // The entry must be a Playlist. Every view and both click listeners are set again on
            // each bind, so a reused row never keeps an older playlist's data.
            final Playlist playlist = (Playlist) items.get(position);

            // The track count for the info text is requested from PlaylistTrackCountTask, which
            // gets the info view and this position.
            new PlaylistTrackCountTask(context, tvPlaylistInfo, position).execute(playlist);

            // Cover choice runs in order: the playlist's custom cover path, then a custom cover
            // stored for the getSongAvatar song, then that song's own artwork from its data field.
            // With no such song it uses the default drawable, which is also the placeholder for
            // each load.
            String imgPath = CustomCoverStore.getPlaylistCoverPath(context, playlist);
            if (imgPath != null) {
                AppUtils.loadPathImage(context, imgPath, R.drawable.ic_img_playlist_default2, ivPlaylistArt);
            } else {
                // get first song avatar if no custom cover;
                if (playlist.getSongAvatar() != null) {
                    imgPath = CustomCoverStore.getSongCoverPath(context, playlist.getSongAvatar());
                    if (imgPath != null) {
                        AppUtils.loadPathImage(context, imgPath, R.drawable.ic_img_playlist_default2, ivPlaylistArt);
                    } else {
                        AppUtils.loadSongCoverSized(context, playlist.getSongAvatar().data, R.drawable.ic_img_playlist_default2, ivPlaylistArt);
                    }
                } else {
                    ivPlaylistArt.setImageResource(R.drawable.ic_img_playlist_default2);
                }


            }

            tvPlaylistName.setText(playlist.getShowedPlaylistName());
            // The info text starts as "..." here, and its tag records the position this row was
            // last bound for, the same position passed to the count task.
            tvPlaylistInfo.setText("...");
            tvPlaylistInfo.setTag(position);
            // The lambda captures this bind's playlist and position, so the more button reports
            // the entry the row shows now.
            ibItemPlaylistMore.setOnClickListener(v -> onMoreClick(playlist, position, v));
            // A tap on the row itself goes to onPlaylistClick, not onPlaylistMoreClick. The listener
            // may be null, so it is checked on every tap.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onPlaylistClick(playlist);
                    }
                }
            });
        }
    }
}
