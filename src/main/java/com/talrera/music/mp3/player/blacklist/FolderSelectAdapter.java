/*
 * Shows a list of folders as checkable rows in a RecyclerView and keeps the user's selection in
 * one list shared by every row. Each holder reads the folder at its position and checks the box
 * when that folder is selected. It wires three clicks: the row toggles the folder in or out of the
 * selection, the show button makes that folder the only selection and then calls onFolderSelected,
 * and the info button calls onShowSongs. The folder list is held by reference, so the owner
 * refills it and then calls notifyDataSetChanged. blacklistMode only picks the icons when a holder
 * is created.
 */
package com.talrera.music.mp3.player.blacklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Folder;

import app.base.BaseViewHolder;

import folder.FolderSelectListener;

import java.util.ArrayList;
import java.util.List;

public class FolderSelectAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Membership is tested with contains and remove, so selection relies on Folder's equality;
     * getSelectedFolders hands out this same list, so callers see every later change to it.
     */
    private List<Folder> selectedFolders = new ArrayList<>();
    /**
     * The caller's list is kept as is and read again on every getItemCount and bind.
     */
    private List<Folder> folders;
    private FolderSelectListener listener;
    private Context context;
    private boolean blacklistMode;

    public FolderSelectAdapter(Context context, List<Folder> folders, boolean blacklistMode, FolderSelectListener listener) {
        this.context = context;
        this.folders = folders;
        this.blacklistMode = blacklistMode;
        this.listener = listener;
    }

    /**
     * Redraws every row after emptying the selection, so each bind sets its checkbox to unchecked.
     */
    public void clearSelection() {
        selectedFolders.clear();
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_selected_folder_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Returns the live selection, not a copy; clearSelection empties a list that a caller may
     * still hold.
     */
    public List<Folder> getSelectedFolders() {
        return selectedFolders;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.bestplayer_iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.bestplayer_tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.bestplayer_tv_item_folder_path)
        TextView tvItemFolderPath;
        @BindView(R.id.bestplayer_cbItemFolderSelected)
        CheckBox cbItemFolderSelected;
        @BindView(R.id.bestplayer_rl_folder)
        RelativeLayout rlFolder;
        @BindView(R.id.bestplayer_btn_show)
        ImageButton btnShow;
        @BindView(R.id.bestplayer_btn_info)
        ImageButton btnInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The icons depend only on the mode fixed at construction, so they are set once per
            // holder rather than on each bind.
            if (blacklistMode) {
                btnShow.setImageResource(R.drawable.show);
                ivItemFolderAvatar.setImageResource(R.drawable.folder_blacklist);
            } else {
                btnShow.setImageResource(R.drawable.ic_hide);
                ivItemFolderAvatar.setImageResource(R.drawable.ic_folder);
            }
        }

        @Override
        protected void clear() {
            // Only the two texts are reset; bind always sets the checkbox again.
            tvItemFolderTitle.setText("");
            tvItemFolderPath.setText("");
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);

            // The listeners below are replaced on every bind, so each click refers to the folder
            // and position this row was last bound to.
            Folder folder = folders.get(pos);
            tvItemFolderTitle.setText(folder.getName());
            tvItemFolderPath.setText(folder.getPath());

            // Holders are recycled, so the box must be set both ways: with selection [A], the row
            // bound to A is checked and a holder reused for B is unchecked.
            if (selectedFolders.contains(folder)) {
                cbItemFolderSelected.setChecked(true);
            } else {
                cbItemFolderSelected.setChecked(false);
            }

            itemView.setOnClickListener(v -> toggleSelection(folder, v));
            btnShow.setOnClickListener(v -> selectFolder(folder, pos, v));
            btnInfo.setOnClickListener(v -> showSongs(pos, folder, v));
        }

        private void showSongs(int pos, Folder folder, View v) {
            listener.onShowSongs(pos, folder);
        }

        /**
         * Makes the folder the only selection before notifying the listener, so the listener's later
         * callbacks can read it from getSelectedFolders. Other rows are unchecked by clearSelection.
         */
        private void selectFolder(Folder folder, int pos, View v) {
            clearSelection();
            selectedFolders.add(folder);
            listener.onFolderSelected(pos, folder);
        }

        /**
         * Only this row's checkbox is updated, not the whole adapter, and the listener is not told
         * of toggles; callers read the result through getSelectedFolders.
         */
        private void toggleSelection(Folder folder, View v) {
            if (selectedFolders.contains(folder)) {
                selectedFolders.remove(folder);
                cbItemFolderSelected.setChecked(false);
            } else {
                selectedFolders.add(folder);
                cbItemFolderSelected.setChecked(true);
            }
        }
    }
}
