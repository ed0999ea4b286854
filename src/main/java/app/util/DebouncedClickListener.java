package app.util;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    public abstract void onSingleClick(View view);

    // Ignores a click that comes within one second of the previous one.
    @Override
    public final void onClick(View view) {
        long clickTime = SystemClock.uptimeMillis();
        long diff = clickTime - lastClickTime;
        lastClickTime = clickTime;
        if (diff <= 1000) {
            return;
        }
        onSingleClick(view);
    }
}
