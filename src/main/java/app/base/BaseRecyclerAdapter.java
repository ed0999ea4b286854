package app.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;

import app.playlist.PlaylistHeader;

import java.util.List;

/**
 * Adapter over a list shared by reference with its fragment (BaseFragment.adapterItems). A
 * NativeAd in the list is an ad row (view type 1), a PlaylistHeader a header row (view type 2),
 * anything else a normal row (view type 0).
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    protected List items;
    /**
     * The ad row view inflated last by the subclass.
     */
    protected View adsView;

    public BaseRecyclerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof NativeAd) {
            return 1;
        } else if (item instanceof PlaylistHeader) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Runs before the fragment removes the leading ad; the cached ad row is dropped so it is not
     * reused.
     */
    public void onBeforeRefresh() {
        adsView = null;
    }
}
