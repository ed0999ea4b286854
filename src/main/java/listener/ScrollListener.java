package listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports when a list has been scrolled far enough down to hide a bar above it, and when it is
 * scrolled back up (or reaches the top) to show the bar again.
 */
public abstract class ScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    public abstract void onHide();

    public abstract void onShow();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        boolean atTop = !recyclerView.canScrollVertically(-1);
        if (controlsVisible && dy > 0 && scrolledDistance > HIDE_THRESHOLD && !atTop) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (!controlsVisible && (dy < -HIDE_THRESHOLD || atTop)) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }
        // Only downward movement while shown counts toward hiding.
        if (controlsVisible && dy > 0) {
            scrolledDistance += dy;
        } else {
            scrolledDistance = 0;
        }
    }
}
