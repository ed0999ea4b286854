/*
 * Lists folders from the items list held by BaseRecyclerAdapter. Rows of view type 1 are built as
 * ad rows and all others as folder rows. Each folder row shows name, path, creation date, and an
 * icon chosen by whether the database helper marks the folder as excluded. Row taps go to
 * onFolderClicked through a DebouncedClickListener, and taps on the more icon go to
 * onFolderItemClicked with the position.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.utility.UtilsLib;

import app.data.AppLocator;

import app.ui.browse.FolderClickListener;
import app.util.DebouncedClickListener;

import app.base.AdsViewHolder;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;

import java.util.List;

public class FolderAdapter extends BaseRecyclerAdapter {

    /**
     * May be null; both click paths check it before calling.
     */
    private FolderClickListener listener;

    public FolderAdapter(Context context, List items, FolderClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 1 is an ads row, every other type a folder row
        if (viewType == 1) {
            // adsView is a field inherited from BaseRecyclerAdapter and is overwritten each time
            // an ad row is created. The ad holder also gets the items list.
            adsView = LayoutInflater.from(context).inflate(R.layout.view_ads_item, parent, false);
            return new AdsViewHolder(adsView, items);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_folder_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.bestplayer_iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.bestplayer_tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.bestplayer_tv_item_folder_path)
        TextView tvItemFolderPath;
        @BindView(R.id.bestplayer_tv_item_folder_created)
        TextView tvItemFolderCreated;
        @BindView(R.id.bestplayer_ib_item_folder_more)
        ImageView ibItemFolderMore;
        @BindView(R.id.bestplayer_rl_folder)
        RelativeLayout rlFolder;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }

        private void onMoreClick(Folder folder, int position,View view) {
            if (listener != null){
                listener.onFolderItemClicked(view, folder, position);
            }
        }

        @Override
        protected void clear() {
            tvItemFolderTitle.setText("");
            tvItemFolderPath.setText("");
            tvItemFolderCreated.setText("");
        }

        @Override
        public void bind(final int position) {
            super.bind(position);

            // The cast needs every non-ad position to hold a Folder. Ad rows never reach this
            // holder, because onCreateViewHolder gives type 1 an AdsViewHolder.
            final Folder folder = (Folder) items.get(position);
            tvItemFolderTitle.setText(folder.getName());
            tvItemFolderPath.setText(folder.getPath());
            // The creation time is formatted with a fixed dd/MM/yyyy pattern rather than a locale
            // pattern.
            tvItemFolderCreated.setText(UtilsLib.getDateTime(folder.getCreated(), "dd/MM/yyyy"));


            // Queries the database helper on every bind, so a change to the excluded set shows
            // after the row is rebound.
            if (AppLocator.getInstance().getGreenDAOHelper().isExcludeFolder(folder.getId())){
                ivItemFolderAvatar.setImageResource(R.drawable.ic_hidden_folder2);
            }
            else {
                ivItemFolderAvatar.setImageResource(R.drawable.ic_folder2);
            }


            // Both listeners are set again on each bind, so a recycled row reports the folder and
            // position it now shows.
            ibItemFolderMore.setOnClickListener(view -> onMoreClick(folder, position, view));
            // Row taps arrive through DebouncedClickListener's onSingleClick, unlike the plain
            // lambda on the more icon.
            itemView.setOnClickListener(new DebouncedClickListener(){
                @Override
                public void onSingleClick(View view){
                    if (listener != null){
                        listener.onFolderClicked(folder);
                    }
                }
            });

        }
    }

}
