/*
 * RecyclerView adapter for the theme swatches that also drives the preview area handed in by the
 * activity. It starts with ThemeManager's current theme selected and painted into the preview;
 * tapping a swatch repaints the preview with that theme's gradient, records it as selected and
 * rebinds every row so the check mark moves. The selection stays local until the activity reads
 * getSelectedThemeId on accept.
 */
package com.talrera.music.mp3.player.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrera.music.mp3.R;

import app.base.BaseViewHolder;

import java.util.List;

import theme.ThemeConfig;
import theme.ThemeManager;

import app.util.AppUtils;

public class ThemeAdapter2 extends RecyclerView.Adapter<BaseViewHolder> {
    private List<ThemeConfig> themes;
    private Context context;
    private LinearLayout previewContainer;
    /**
     * Compared by id, not by reference, in bind, so any config with the same id shows the mark.
     */
    private ThemeConfig selectedTheme;

    public ThemeAdapter2(Context context, List<ThemeConfig> themes, LinearLayout previewContainer) {
        this.context = context;
        this.themes = themes;
        this.previewContainer = previewContainer;
        selectedTheme = ThemeManager.getInstance().getCurrentTheme();
        updatePreview(selectedTheme);
    }

    /**
     * A positive colorRes paints a gradient from colorRes to secondColorRes through AppUtils; any
     * other value hides the preview with INVISIBLE, which keeps its space in the layout.
     */
    protected void updatePreview(ThemeConfig theme) {
        if (theme.colorRes > 0) {
            previewContainer.setVisibility(View.VISIBLE);
            previewContainer.setBackground(AppUtils.createGradientBackground(context, theme.colorRes, theme.secondColorRes));
        } else {
            previewContainer.setVisibility(View.INVISIBLE);
        }
    }

    public String getSelectedThemeId() {
        return selectedTheme.id;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseHolder, int position) {
        baseHolder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        return new ThemeAdapter2.ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_theme_item2, parent, false));
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.bestplayer_iv_item_theme_color) ImageView ivItemThemeColor;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The preview and selection are updated before notifyDataSetChanged because the rebinds
         * read selectedTheme to place the mark.
         */
        private void onThemeClicked(ThemeConfig theme, View view) {
            updatePreview(theme);
            selectedTheme = theme;
            notifyDataSetChanged();
        }

        @Override
        public void bind(int i) {
            super.bind(i);
            final ThemeConfig theme = themes.get(i);
            // A negative colorRes gives a plain white card instead of a colour lookup.
            if (theme.colorRes < 0) {
                ((CardView)itemView).setCardBackgroundColor(Color.WHITE);
            } else {
                ((CardView)itemView).setCardBackgroundColor(ContextCompat.getColor(context, theme.colorRes));
            }

            // Visibility is set in both branches because holders are reused; a recycled row would
            // otherwise keep the previous mark.
            if (theme.id.equals(selectedTheme.id)) {
                ivItemThemeColor.setVisibility(View.VISIBLE);
            } else {
                ivItemThemeColor.setVisibility(View.INVISIBLE);
            }
            // The listener is replaced on every bind so it captures this position's theme, not the
            // one the holder showed before.
            itemView.setOnClickListener(view -> onThemeClicked(theme, view));
        }

        @Override
        protected void clear() {

        }
    }
}
