/*
 * Shows a fixed set of background drawables in a RecyclerView and tracks which one the user has
 * chosen. The constructor gets the stored choice from resolvePresetId and marks the matching entry
 * in the static PRESETS array. Each holder's bind then draws the art, a tick for the checked entry
 * and a border for the selected entry. Clicking an unchecked item moves the check to it, asks the
 * hosting SetWallpaperActivity to preview that drawable and redraws all rows. The context passed
 * in must be a SetWallpaperActivity, because the constructor casts it.
 */
package com.talrera.music.mp3.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;

import app.artwork.SelectableItem;
import app.base.BaseViewHolder;
import app.preferences.PlayerPreferences;
import app.util.AppUtils;

public class PresetWallpaperAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Each entry pairs a drawable resource id with its resource name. The id is compared with the
     * stored preference id and also serves as the stable item id. Entry 0 is drawn with the song
     * cover instead of its drawable.
     */
    private static final SelectableItem[] PRESETS = {
            new SelectableItem(R.drawable.bg_default, "bg_default"),
            new SelectableItem(R.drawable.bg1, "bg1"),
            new SelectableItem(R.drawable.bg2, "bg2"),
            new SelectableItem(R.drawable.bg3, "bg3"),
            new SelectableItem(R.drawable.bg4, "bg4"),
            new SelectableItem(R.drawable.bg5, "bg5"),
            new SelectableItem(R.drawable.bg6, "bg6"),
            new SelectableItem(R.drawable.bg7, "bg7"),
            new SelectableItem(R.drawable.bg8, "bg8"),
            new SelectableItem(R.drawable.bg9, "bg9"),
            new SelectableItem(R.drawable.bg10, "bg10"),
            new SelectableItem(R.drawable.bg11, "bg11"),
            new SelectableItem(R.drawable.bg12, "bg12"),
            new SelectableItem(R.drawable.bg13, "bg13")
    };

    private Context context;
    private SetWallpaperActivity activity;
    /**
     * Index into PRESETS of the checked entry, or -1 when none is checked; getSelectedId,
     * getSelectedName and hasSelection read it.
     */
    private int selectedIndex;
    private int presetId;

    public PresetWallpaperAdapter(Context context) {
        this.context = context;
        this.activity = (SetWallpaperActivity) context;

        // Lắt selected ban đầu - 2 cách: so sánh ID HOẶC so sánh NAME (nếu bắt buộc)
        presetId = resolvePresetId(context); // chỗ này trả về id đã map (nếu map được)
        // Every entry's flags are reset here, so flags that an earlier adapter left on the shared
        // static array do not carry over. If the resolved id matches no entry, selectedIndex stays
        // -1.
        selectedIndex = -1;
        for (int i = 0; i < PRESETS.length; i++) {
            if (PRESETS[i].getId() == presetId) {
                selectedIndex = i;
                PRESETS[i].setChecked(true);
                PRESETS[i].setSelected(true);
            } else {
                PRESETS[i].setChecked(false);
                PRESETS[i].setSelected(false);
            }
        }
        // Stable ids come from getItemId, which returns each entry's drawable id.
        setHasStableIds(true);
    }

    /**
     * Kiểm tra xem presetId có trong PRESETS không.
     * Trả về true nếu match.
     */
    public static boolean containsPresetId(int id) {
        for (SelectableItem p : PRESETS) {
            if (p.getId() == id) return true;
        }
        return false;
    }

    /**
     * Resolve id used to mark selected.
     * Nếu id <= 0 thì trả về id đó luôn.
     * Nếu có tên (rsName) thì tìm id theo tên (tức là map tên->id); nếu map được thì dùng nó.
     * Nếu không, nếu id tồn tại trong PRESETS thì dùng nó, còn không thì dùng preset đầu tiên.
     */
    public static int resolvePresetId(Context context) {
        // Worked cases: a stored id of 0 or below is returned unchanged. A positive id stored with
        // name "bg3" resolves to R.drawable.bg3, because the name wins over the id. A positive id
        // that is not in PRESETS, with a name that matches nothing, falls back to bg_default.
        int id = PlayerPreferences.getDefaultBackgroundPlayer(context);
        if (id > 0) {
            String name = PlayerPreferences.getDefaultBackgroundPlayerRsName(context);
            if (name.isEmpty()) {
                // check id exists
                if (containsPresetId(id)) return id;
                else return PRESETS[0].getId();
            } else {
                // findPresetIdByName returns -1 on a miss, which is why the result is tested
                // against 0.
                int resolved = findPresetIdByName(name);
                if (resolved > 0) return resolved;
                // fallback: if id exists return id, else first preset
                if (containsPresetId(id)) return id;
                else return PRESETS[0].getId();
            }
        }
        return id; // id <= 0 -> default
    }

    /**
     * Tìm id trong PRESETS có title bằng name, hoặc -1 nếu không tìm thấy
     */
    public static int findPresetIdByName(String name) {
        for (SelectableItem p : PRESETS) {
            // The match is exact and case-sensitive, and the first matching title wins.
            if (p.getTitle().equals(name)) return p.getId();
        }
        return -1;
    }

    /**
     * Only the checked flag and the index are reset; the selected flag, and so the border, stays
     * on the old entry.
     */
    public void clearSelection(String rsName) {
        if (selectedIndex >= 0) {
            PRESETS[selectedIndex].setChecked(false);
            selectedIndex = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * With nothing checked this returns the first preset's id, so callers need hasSelection to
     * tell "no choice" apart from bg_default.
     */
    public int getSelectedId() {
        return selectedIndex >= 0 ? PRESETS[selectedIndex].getId() : PRESETS[0].getId();
    }

    public String getSelectedName() {
        return selectedIndex >= 0 ? PRESETS[selectedIndex].getTitle() : PRESETS[0].getTitle();
    }

    public boolean hasSelection() {
        return selectedIndex >= 0;
    }

    @Override
    public int getItemCount() { return PRESETS.length; }

    @Override
    public long getItemId(int position) { return PRESETS[position].getId(); }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent supply layout params while
        // RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_item_preset_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.bestplayer_iv_item_theme_art)
        ImageView ivItemThemeArt;
        @BindView(R.id.bestplayer_iv_tickIcon)
        ImageView imgTick;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int i) {
            super.bind(i);
            SelectableItem item = PRESETS[i];

            // Position 0 shows the current song cover, loaded by the activity, instead of the
            // bg_default drawable.
            if (i > 0) {
                AppUtils.loadResourceImage(context, item.getId(), ivItemThemeArt);
            } else {
                activity.loadSongCover(ivItemThemeArt);
            }

            if (item.isChecked()) {
                imgTick.setVisibility(View.VISIBLE);
            } else {
                imgTick.setVisibility(View.GONE);
            }

            // The border follows the selected flag, which only the constructor sets, while
            // onItemClick moves only the checked flag.
            if (item.isSelected()) {
                itemView.setBackgroundResource(R.drawable.border_wallpaper_active);
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // The listener captures item and position at bind time. notifyDataSetChanged rebinds
            // every row after each change, so the captured values stay current.
            itemView.setOnClickListener(v -> onItemClick(item, i, v));
        }

        private void onItemClick(SelectableItem item, int position, View view) {
            // Clicking the item that is already checked does nothing.
            if (!item.isChecked()) {
                // Deselect cũ
                if (selectedIndex >= 0) {
                    PRESETS[selectedIndex].setChecked(false);
                }
                // Select mới
                item.setChecked(true);
                selectedIndex = position;

                activity.showPresetWallpaper(item.getId());

                // A full refresh is used so that both the old and the new row redraw their tick.
                notifyDataSetChanged();
            }
        }

        @Override
        protected void clear() {
            // no-op
        }
    }
}
