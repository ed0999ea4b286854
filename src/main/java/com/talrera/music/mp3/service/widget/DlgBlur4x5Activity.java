/*
 * Configuration screen for the big 4x5 widget. It previews the big layout through
 * DialogBlurActivity and, after OK, has the app's registered receivers and the WidgetUpdate4x5
 * provider refresh their views.
 */
package com.talrera.music.mp3.service.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.talrera.music.mp3.R;
import com.utility.DebugLog;

public class DlgBlur4x5Activity extends DialogBlurActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.widget_type_big;
    }

    @Override
    protected void onServiceReady() {
        final DlgBlur4x5Activity context = this;
        Runnable action = () -> context.sendWidgetUpdateBroadcasts();
        new Handler().postDelayed(action, 50);
    }

    @Override
    protected int[] getBlurSize() {
        return new int[]{250, 350, 4};
    }

    private void sendWidgetUpdateBroadcasts() {
        // The first intent names this widget type and id and reaches runtime-registered receivers
        // in this package only. The provider update carries every placed id and is skipped if none
        // are placed. Exceptions are logged.
        try {
            Intent intent = new Intent("com.talrera.music.mp3.appwidgetupdate");
            intent.putExtra("com.talrera.music.mp3app_widget_name", "app_widget_big_4x5");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.talrera.music.mp3");
            context.sendBroadcast(intent);
            Intent updateIntent = new Intent(context, WidgetUpdate4x5.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate4x5.class));
            if (ids != null && ids.length > 0) {
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(updateIntent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
