/*
 * Drives a RecyclerView list of artists, where each row shows the artist's picture, name, and
 * album and song counts. Row taps and menu-button taps are reported to an ArtistActionListener.
 * onCreateViewHolder chooses between a large ad row and an artist row by view type. The artist
 * ViewHolder binds its views through ButterKnife and, in bind, reads the Artist at its position
 * from the shared items list. Each use checks the listener for null, and taps do nothing when it
 * is null.
 */
package com.talrera.music.mp3.player.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Artist;

import presenter.ArtistActionListener;

import app.base.AdsViewHolder;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;

import java.util.List;

import app.artwork.CustomCoverStore;

import app.util.AppUtils;
import app.util.DebouncedClickListener;

public class ArtistAdapter extends BaseRecyclerAdapter {
    /**
     * Receiver of row and menu taps; may be null, and both uses check for that.
     */
    private ArtistActionListener listener;

    public ArtistAdapter(Context context, List items, ArtistActionListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is the large ad row
        if (viewType == 1) {
            // The inflated ad row is stored in the shared adsView field, so that field always holds
            // the most recently created ad row.
            adsView = LayoutInflater.from(context).inflate(R.layout.view_ads_item_large, parent, false);
            return new AdsViewHolder(adsView, items);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_artist_item, parent, false);
        return new ArtistAdapter.ViewHolder(view);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.bestplayer_iv_item_artist_art)
        ImageView ivItemArtistArt;
        @BindView(R.id.bestplayer_tv_item_artist_name)
        TextView tvItemArtistName;
        @BindView(R.id.bestplayer_tv_item_artist_info)
        TextView tvItemArtistInfo;
        @BindView(R.id.bestplayer_ib_item_artist_more)
        ImageView ibItemArtistMore;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void clear() {
            // Only the two text views are reset here; the image and both click listeners are
            // replaced on the next bind.
            tvItemArtistName.setText("");
            tvItemArtistInfo.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // The cast assumes the item at this position is an Artist, which holds for holders
            // created for any view type other than 1.
            final Artist artist = ((Artist) items.get(position));
            int noOfAlbums, noOfTracks;

            noOfAlbums = artist.getNoOfAlbums();
            String albums = noOfAlbums + " ";
            // Zero and one both take the singular word, so 0 albums uses the one-album string; 3
            // gives "3 " plus the plural string.
            if (noOfAlbums <= 1) {
                albums += context.getString(R.string.bestplayer_info_album_one);
            } else {
                albums += context.getString(R.string.bestplayer_info_album_multi);
            }

            noOfTracks = artist.getNoOfTracks();
            String songs = noOfTracks + " ";
            if (noOfTracks <= 1) {
                songs += context.getString(R.string.bestplayer_info_song_one);
            } else {
                songs += context.getString(R.string.bestplayer_info_song_multi);
            }


            // Example: 2 albums and 1 track give "2 " with the plural album text, then ", ", then
            // "1 " with the singular song text.
            String newInfo = albums + ", " + songs;
            // A custom cover stored for the artist wins; otherwise the album art URI is loaded.
            // Either way, the default artist drawable is passed as the fallback image.
            String coverPath = CustomCoverStore.getArtistCoverPath(context, artist);
            if (coverPath != null) {
                AppUtils.loadPathImage(context, coverPath, R.drawable.ic_img_artist_default2, ivItemArtistArt);
            } else {
                AppUtils.loadObjectImage(context, artist.getAlbumArtUri(), R.drawable.ic_img_artist_default2, ivItemArtistArt);
            }
            tvItemArtistName.setText(artist.getArtistName());
            tvItemArtistInfo.setText(newInfo);
            // The lambda captures this bind's artist and position, so a recycled holder reports
            // the data from its latest bind.
            ibItemArtistMore.setOnClickListener(view -> onMoreClick(artist, position, view));

            // The row tap opens the artist through the listener, while the more button instead
            // asks the listener for the artist menu; the work is done in onSingleClick of the
            // DebouncedClickListener.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.openArtist(artist);
                    }
                }
            });
        }

        private void onMoreClick(Artist artist, int position, View view) {
            if (listener != null)
                listener.showArtistMenu(view, artist, position);
        }
    }


}
