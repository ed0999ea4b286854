package app.base;

import android.content.Context;
import android.widget.FrameLayout;

import com.talrera.music.mp3.player.atom.ParentActivity;

/**
 * Base of the player panels (player bar, player controls, lock screen). The constructor runs
 * onInit, which inflates and binds the panel, and registers the panel with a ParentActivity so
 * that the activity's ON_DESTROY reaches onDestroy.
 */
public abstract class BaseLockView extends FrameLayout {

    public BaseLockView(Context context) {
        super(context);
        onInit();
        if (context instanceof ParentActivity) {
            ((ParentActivity) context).registerListener(this);
        }
    }

    /**
     * Null when the panel was not created with a ParentActivity, e.g. on the lock screen.
     */
    protected ParentActivity getBaseActivity() {
        return getContext() instanceof ParentActivity ? (ParentActivity) getContext() : null;
    }

    /**
     * Inflates the panel's layout and binds its views. Runs once, from the constructor.
     */
    public abstract void onInit();

    /**
     * Tears the panel down; overrides call super.
     */
    public void onDestroy() {
    }

    /**
     * Called by the activity's EventDispatcher.
     */
    public void onLifecycleEvent(LifecycleState state) {
        if (state == LifecycleState.ON_DESTROY) {
            onDestroy();
        }
    }
}
