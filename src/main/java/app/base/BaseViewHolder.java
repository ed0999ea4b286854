package app.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the app's lists. bind first clears what a recycled row still shows; subclasses
 * call super.bind and then fill the row for its position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Resets the row's views before a rebind.
     */
    protected abstract void clear();

    public void bind(int position) {
        clear();
    }
}
