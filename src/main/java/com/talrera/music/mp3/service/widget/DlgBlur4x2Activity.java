/*
 * Configuration screen for the small 4x2 widget. It previews the small layout through
 * DialogBlurActivity, then after OK asks the app's registered receivers and the WidgetUpdate4x2
 * provider to refresh.
 */
package com.talrera.music.mp3.service.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.talrera.music.mp3.R;
import com.utility.DebugLog;

public class DlgBlur4x2Activity extends DialogBlurActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_type_small;
    }

    @Override
    protected void onServiceReady() {
        final DlgBlur4x2Activity context = this;
        Runnable action = () -> context.sendWidgetUpdateBroadcasts();
        new Handler().postDelayed(action, 50);
    }

    @Override
    protected int[] getBlurSize() {
        return new int[]{250, 150, 4};
    }

    private void sendWidgetUpdateBroadcasts() {
        // The custom-action broadcast goes only to runtime-registered receivers in this package,
        // with the widget type and this id. The standard update goes to the provider with all
        // placed ids, or not at all when the list is empty. Errors are logged only.
        try {
            Intent intent = new Intent("com.talrera.music.mp3.appwidgetupdate");
            intent.putExtra("com.talrera.music.mp3app_widget_name", "app_widget_small_4x2");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.talrera.music.mp3");
            context.sendBroadcast(intent);
            Intent updateIntent = new Intent(context, WidgetUpdate4x2.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate4x2.class));
            if (ids != null && ids.length > 0) {
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(updateIntent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
