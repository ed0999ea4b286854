/*
 * Configuration screen for the 5x2 widget. It previews the 5x2 layout through DialogBlurActivity
 * and, after OK, asks the app's registered receivers and the WidgetUpdate5x2 provider to redraw.
 */
package com.talrera.music.mp3.service.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.talrera.music.mp3.R;
import com.utility.DebugLog;

public class DlgBlur5x2Activity extends DialogBlurActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_type_5x2;
    }

    @Override
    protected void onServiceReady() {
        final DlgBlur5x2Activity context = this;
        Runnable action = () -> context.sendWidgetUpdateBroadcasts();
        new Handler().postDelayed(action, 50);
    }

    @Override
    protected int[] getBlurSize() {
        return new int[]{350, 250, 4};
    }

    private void sendWidgetUpdateBroadcasts() {
        // The first broadcast, limited to runtime-registered receivers in this package, sends the
        // widget_type_5x2 name and this id. The second sends every placed provider id and is
        // skipped when there are none. Errors are logged only.
        try {
            Intent intent = new Intent("com.talrera.music.mp3.appwidgetupdate");
            intent.putExtra("com.talrera.music.mp3app_widget_name", "widget_type_5x2");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.talrera.music.mp3");
            context.sendBroadcast(intent);
            Intent updateIntent = new Intent(context, WidgetUpdate5x2.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate5x2.class));
            if (ids != null && ids.length > 0) {
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(updateIntent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
