package views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrera.music.mp3.R;

/**
 * Full-screen layer shown when a file operation needs write access to the SD card. It tells the
 * user to pick the SD card root; a tap opens the system folder picker with request 1006, which
 * ParentActivity.onActivityResult handles, and removes the layer.
 */
public class OverlayView extends FrameLayout {

    public OverlayView(Context context) {
        super(context);
        setBackgroundColor(0xB3000000);
        setClickable(true);

        TextView guide = new TextView(context);
        guide.setText(R.string.bestplayer_msg_need_sdcard_access_permission);
        guide.setTextColor(Color.WHITE);
        guide.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        guide.setPadding(padding, padding, padding, padding);
        addView(guide, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(v -> openTreePicker());
    }

    private void openTreePicker() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1006);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
