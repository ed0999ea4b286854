/*
 * Configuration screen for the 5x1 classic widget. It previews the 5x1 layout through
 * DialogBlurActivity and, after OK, requests a redraw from the app's registered receivers and from
 * the WidgetUpdate5x1 provider.
 */
package com.talrera.music.mp3.service.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.talrera.music.mp3.R;
import com.utility.DebugLog;

public class DlgBlur5x1Activity extends DialogBlurActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_type_classic_5x1;
    }

    @Override
    protected void onServiceReady() {
        final DlgBlur5x1Activity context = this;
        Runnable action = () -> context.sendWidgetUpdateBroadcasts();
        new Handler().postDelayed(action, 50);
    }

    @Override
    protected int[] getBlurSize() {
        return new int[]{350, 110, 4};
    }

    private void sendWidgetUpdateBroadcasts() {
        // Runtime-registered receivers in this package alone get the first intent, holding the
        // widget type and this id. The provider then receives all its placed ids, unless there are
        // none. Failures go to the log.
        try {
            Intent intent = new Intent("com.talrera.music.mp3.appwidgetupdate");
            intent.putExtra("com.talrera.music.mp3app_widget_name", "app_widget_5x1_classic");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.talrera.music.mp3");
            context.sendBroadcast(intent);
            Intent updateIntent = new Intent(context, WidgetUpdate5x1.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate5x1.class));
            if (ids != null && ids.length > 0) {
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(updateIntent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
