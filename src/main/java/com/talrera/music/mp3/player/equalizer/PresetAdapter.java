/*
 * Feeds a RecyclerView one row per EqPreset, showing its name and giving the row at selectedIndex
 * a highlighted background. Tapping a row passes the preset and its position to the
 * PresetSelectListener. The adapter never changes selectedIndex on a tap; it changes only through
 * setSelectedIndex. The preset list is held by reference, so the count and rows follow that list.
 */
package com.talrera.music.mp3.player.equalizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;

import app.base.BaseViewHolder;

import app.effects.EqPreset;

import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<EqPreset> presets;
    private PresetSelectListener selectListener;
    /**
     * Starts at 0, so the first preset is highlighted until this is set; an index outside the list
     * highlights no row.
     */
    private int selectedIndex = 0;

    public PresetAdapter(Context context, List<EqPreset> presets, PresetSelectListener listener) {
        this.context = context;
        this.presets = presets;
        this.selectListener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_equalizer_preset,parent,false) );
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    /**
     * Only stores the index, so rows already on screen keep their old background until they are
     * bound again.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.item_main)
        LinearLayout item_main;
        @BindView(R.id.tvTitle)
        TextView tvTitle;

        View itemView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.itemView = view;
        }

        @Override
        public void bind(final int position) {
            final EqPreset preset = presets.get(position);
            tvTitle.setText(preset.getName());

            // Both branches set a background so a recycled row never keeps the highlight of a
            // previous position.
            if (selectedIndex == position) {
                tvTitle.setBackgroundResource(R.drawable.bg_eq_item_selected);
            } else {
                tvTitle.setBackgroundResource(R.drawable.bg_eq_item);
            }

            // The handler captures the position and preset from the time of binding.
            itemView.setOnClickListener(v -> onItemClick(preset, position, v));
        }

        private void onItemClick(final EqPreset item, final int position, View view) {
           selectListener.onPresetSelected(item, position);
        }

        @Override
        protected void clear() {
        }
    }

    public interface PresetSelectListener {
        void onPresetSelected(EqPreset item, int position);
    }
}
