/*
 * Configuration screen for the 4x1 classic widget. It previews the classic layout through
 * DialogBlurActivity and, once OK is pressed, prompts the app's registered receivers and the
 * WidgetUpdate4x1Classic provider to redraw.
 */
package com.talrera.music.mp3.service.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.talrera.music.mp3.R;
import com.utility.DebugLog;

public class DlgBlur4x1ClassicActivity extends DialogBlurActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_type_classic;
    }

    @Override
    protected void onServiceReady() {
        final DlgBlur4x1ClassicActivity context= this;
        Runnable action = () -> context.sendWidgetUpdateBroadcasts();
        new Handler().postDelayed(action, 50);
    }

    @Override
    protected int[] getBlurSize() {
        return new int[]{300, 80, 4};
    }

    private void sendWidgetUpdateBroadcasts() {
        // Only runtime-registered receivers in this package get the first broadcast, which carries
        // the widget type name and this single id. The provider update lists every placed id and
        // is not sent when none exist. Any exception is logged and dropped.
        try {
            Intent intent = new Intent("com.talrera.music.mp3.appwidgetupdate");
            intent.putExtra("com.talrera.music.mp3app_widget_name", "app_widget_4x1_classic");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.talrera.music.mp3");
            context.sendBroadcast(intent);
            Intent updateIntent = new Intent(context, WidgetUpdate4x1Classic.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate4x1Classic.class));
            if (ids != null && ids.length > 0) {
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(updateIntent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
