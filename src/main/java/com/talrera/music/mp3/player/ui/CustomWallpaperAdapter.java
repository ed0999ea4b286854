/*
 * Backs a three-slot grid of user-chosen wallpaper images for SetWallpaperActivity. Each slot
 * holds a file path, and the string "0" marks an empty slot that shows an add button; the list is
 * restored from preferences, padded to three, and written back after every fill or delete. A
 * custom slot at position p is identified by the index -p, which is compared with selectedIndex
 * (the ticked row) and defaultIndex (read once at construction) to decide ticks, delete buttons
 * and borders. Adding runs through the activity: the add button records pendingSlot, the activity
 * picks an image and hands its path back to fillSelectedSlot.
 */
package com.talrera.music.mp3.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.preferences.PlayerPreferences;
import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;

import app.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomWallpaperAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Holds three entries after construction, each a real path or the "0" placeholder; later
     * changes use set, so the size stays three.
     */
    private List<String> wallpapers;

    private int defaultIndex;
    private int selectedIndex;
    private Context context;
    private SetWallpaperActivity activity;
    /**
     * Slot that the next picked image goes into; written by the add button, read by
     * fillSelectedSlot, and 0 until an add button is tapped.
     */
    private int pendingSlot = 0;

    public CustomWallpaperAdapter(Context context) {
        this.context = context;
        // The cast requires the adapter to be created by a SetWallpaperActivity; any other context
        // throws ClassCastException here.
        this.activity = (SetWallpaperActivity) context;

        wallpapers = loadSavedWallpapers(context);
        int remaining = wallpapers.size();
        // Pads with "0" placeholders so three slots always show, e.g. one saved path "a" gives
        // ["a", "0", "0"].
        for (int i = remaining; i < 3; i++) {
            wallpapers.add("0");
        }
        // Currently applied wallpaper
        defaultIndex = PresetWallpaperAdapter.resolvePresetId(context);
        selectedIndex = defaultIndex;
    }

    /**
     * Splits the stored ';'-joined string, trims each piece, skips blank pieces and keeps at most
     * three. Because saveWallpapers also writes the "0" placeholders, slot positions survive a
     * round trip: ";a;0;b" splits into "", "a", "0", "b", and the blank first piece is dropped to
     * give ["a", "0", "b"].
     */
    public static List<String> loadSavedWallpapers(Context context) {
        String saved = PlayerPreferences.getCustomWallpaperList(context);

        List<String> restored = new ArrayList<>();
        for (String path : saved.split(";")) {
            if (!path.trim().isEmpty()) {
                restored.add(path.trim());
                if (restored.size() >= 3) break;
            }
        }
        return restored;
    }

    public void fillSelectedSlot(String filePath) {
        // Writes only when pendingSlot is in range and that slot is still empty, so a slot that
        // already holds an image is never overwritten.
        if (pendingSlot >= 0 && pendingSlot < wallpapers.size() && "0".equals(wallpapers.get(pendingSlot))) {
            wallpapers.set(pendingSlot, filePath);
            notifyDataSetChanged();
            saveWallpapers(context);
        }
    }

    public void setSelectedIndex(int id) {
        this.selectedIndex = id;
        notifyDataSetChanged();
    }

    /**
     * Positive indexes do not refer to a custom slot and yield an empty string; zero or negative
     * indexes map to the slot at -selectedIndex.
     */
    public String getSelectedWallpaper() {
        if (selectedIndex > 0) {
            return "";
        }

        // Bounds check for indexes whose slot would lie past the end of the list.
        if (-selectedIndex < wallpapers.size()) {
            return wallpapers.get(-selectedIndex);
        }
        return "";
    }

    /**
     * Appends every non-empty entry with a leading ';', placeholders included, e.g. ["a", "0",
     * "b"] becomes ";a;0;b", which loadSavedWallpapers reads back slot for slot.
     */
    public void saveWallpapers(Context context) {
        String savedWallpapers = "";

        // Save image path
        for (String i : wallpapers) {
            if (i != null && !i.isEmpty()) {
                savedWallpapers += ";" + i;
            }
        }

        PlayerPreferences.setCustomWallpaperList(this.context, savedWallpapers);
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder reads wallpapers.get(position) and sets all visibility and listeners again on
        // every bind, so a recycled row carries no state from its previous slot.
        holder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_custom_wallpaper, parent, false));
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.bestplayer_iv_item_theme_art)
        ImageView ivItemThemeArt;
        @BindView(R.id.bestplayer_iv_addIcon)
        View imgAdd;
        @BindView(R.id.bestplayer_iv_deleteIcon)
        View imgDelete;//delete image
        @BindView(R.id.bestplayer_iv_tickIcon)
        ImageView imgTick;//tick icon

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Empty slots and the slot that is already selected are ignored; otherwise the slot
         * becomes selected as -position, the activity shows the image, and a full refresh moves
         * the tick and delete buttons on every row.
         */
        private void onItemClick(int position, View v) {
            if ("0".equals(wallpapers.get(position)))
                return;
            if (selectedIndex == -position)
                return;

            selectedIndex = -position;
            activity.showCustomWallpaper(wallpapers.get(position));
            notifyDataSetChanged();
        }

        @Override
        protected void clear() {
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            String imgPath = wallpapers.get(position);

            //First case, no image
            if (imgPath.equals("0")) {
                //image
                ivItemThemeArt.setImageDrawable(null);
                //add
                imgAdd.setVisibility(View.VISIBLE);
                //delete
                imgDelete.setVisibility(View.GONE);
                //tick
                imgTick.setVisibility(View.GONE);


                //onclick add
                imgAdd.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //notify desired image slot
                        pendingSlot = position;
                        activity.requestImagePermissionAndPick();
                    }


                });



            }
            //Second case, image available
            else {
                //image
                AppUtils.loadSongCoverSigned(CustomWallpaperAdapter.this.context, imgPath, ivItemThemeArt);
                //add
                imgAdd.setVisibility(View.GONE);
                // Delete is hidden both for the slot matching defaultIndex and for the selected
                // slot, so neither can be removed from this row; only other filled slots get a
                // delete listener.
                if (defaultIndex == -position) {
                    imgDelete.setVisibility(View.GONE);
                } else if (selectedIndex == -position) {
                    imgDelete.setVisibility(View.GONE);
                } else {
                    //delete
                    imgDelete.setVisibility(View.VISIBLE);
                    imgDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // One, remove file
                            File fileWallpaper = new File(imgPath);
                            fileWallpaper.delete();
                            // Two, set 0
                            wallpapers.set(position, "0");
                            // Three, update
                            notifyDataSetChanged();
                            // Four, save again
                            saveWallpapers(context);
                        }
                    });
                }



                //tick
                if (selectedIndex == -position)
                    imgTick.setVisibility(View.VISIBLE);
                else
                    imgTick.setVisibility(View.GONE);

            }

            //default?
            if (defaultIndex == -position) {
                // The border follows defaultIndex rather than the selection, so the slot matching
                // defaultIndex keeps the active border even while another slot is ticked.
                itemView.setBackgroundResource(R.drawable.border_wallpaper_active);
            } else if (imgPath.equals("0")) {
                itemView.setBackgroundResource(R.drawable.border_wallpaper_empty);
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Select this wallpaper on click
            itemView.setOnClickListener(view -> onItemClick(position, view));
        }


    }
}
