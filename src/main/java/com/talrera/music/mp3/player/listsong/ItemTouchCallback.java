/*
 * Connects RecyclerView's ItemTouchHelper to a two-method listener. A drag reports the adapter
 * positions of the dragged row and the row it passes over, and a swipe reports the swiped row's
 * position. Drags are limited to up and down, and swipe rows fade as they are pulled sideways.
 */
package com.talrera.music.mp3.player.listsong;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Called on every move and swipe without a null check, so a null listener fails on the first
     * gesture.
     */
    private ItemActionListener listener;

    public interface ItemActionListener {
        void onItemSwiped(int position);
        void onItemMoved(int fromPosition, int toPosition);
    }

    public ItemTouchCallback(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, ItemTouchHelper starts a drag only when code calls
        // startDrag on it.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true accepts each step, so one drag can produce several onItemMoved calls as
        // the row crosses others.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with horizontal offset: dX of -540 on a 1080-pixel-wide list
            // gives 1 - 0.5 = 0.5.
            final float alpha = 1.0f - Math.abs(dX) / (float) recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        // The superclass still applies the dX/dY translation after the alpha change.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
