/*
 * Supplies the 5x5 widget layout and blur size to its blurred-dialog parent, and once the service
 * is ready sends two widget update broadcasts after a 50 ms delay. The first uses the app's own
 * update action, limited to runtime-registered receivers in this package, and names this widget
 * type and the single id held in appWidgetId. The second is the standard widget update aimed at
 * WidgetUpdate5x5 and covers every id the widget manager reports for that provider.
 */
package com.talrera.music.mp3.service.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.talrera.music.mp3.R;
import com.utility.DebugLog;

public class DlgBlur5x5Activity extends DialogBlurActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_type_5x5;
    }

    @Override
    protected int[] getBlurSize() {
        return new int[]{350, 550, 4};
    }

    @Override
    protected void onServiceReady() {
        // A Handler built with no arguments binds to the calling thread's Looper, so both
        // broadcasts go out on that thread 50 ms after the service reports ready.
        new Handler().postDelayed(this::sendWidgetBroadcast, 50);
    }

    private void sendWidgetBroadcast() {
        try {
            Intent intent = new Intent("com.talrera.music.mp3.appwidgetupdate");
            intent.putExtra("com.talrera.music.mp3app_widget_name", "widget_type_5x5");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            // FLAG_RECEIVER_REGISTERED_ONLY means only receivers registered at runtime get this
            // intent, not receivers declared in the manifest.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.talrera.music.mp3");
            context.sendBroadcast(intent);

            // Also notify the 5x5 provider directly for all of its widgets
            Intent updateIntent = new Intent(context, WidgetUpdate5x5.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context,
                    WidgetUpdate5x5.class));
            // getAppWidgetIds gives an empty array when no 5x5 widget is placed, and in that case
            // the direct update is not sent.
            if (widgetIds != null && widgetIds.length > 0) {
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                context.sendBroadcast(updateIntent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
