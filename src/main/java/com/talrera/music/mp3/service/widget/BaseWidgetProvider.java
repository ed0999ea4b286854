/*
 * Shared base for the player's home-screen widgets: it turns widget-host callbacks and player
 * events into calls to the subclass's startUpdating, which builds RemoteViews and pushes them.
 * Host size changes are stored per row count in shared preferences, and the height checks compare
 * those stored values with fixed thresholds. Helpers wire the buttons to service actions, draw
 * each widget's themed, optionally rounded and blurred background, and swallow failures when
 * pushing views. Subclasses supply the row count, name, layout and update routine.
 */
package com.talrera.music.mp3.service.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.util.AppUtils;

import app.widget.WidgetStorage;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.object.playeritem.WidgetBlur;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlaySongService;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import locale.LocaleHelper;

import theme.ThemeConfig;
import theme.ThemeManager;

import blur.BlurUtils;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Set by the subclass in startUpdating and read back when an asynchronous art load finishes,
     * so that later push reaches the same widgets.
     */
    protected int[] widgetIds; 

    /**
     * Traces a closed outline clockwise from the top edge, with a straight run along each side and
     * a quadratic curve at each corner whose control point is the rectangle's corner. Negative
     * radii are clamped to zero, giving a square corner. For a 100 by 50 rect at the origin with
     * top-left radius 10, the path starts at (10, 0), and the left side ends at (0, 10) before
     * curving back to the start.
     */
    protected static Path createRoundedPath(RectF rect, float topLeft, float topRight, float bottomLeft, float bottomRight) {
        Path pa = new Path();
        float x = rect.left;
        float y = rect.top;

        if (topLeft < 0) {
            topLeft = 0;
        }
        if (topRight < 0) {
            topRight = 0;
        }
        if (bottomLeft < 0) {
            bottomLeft = 0;
        }
        if (bottomRight < 0) {
            bottomRight = 0;
        }
        pa.moveTo(x + topLeft, y); // Top

        pa.lineTo(x + rect.width() - topRight, y); // Top side
        pa.quadTo(x + rect.width(), y, x + rect.width(), y + topRight); // Top right corner

        pa.lineTo(x + rect.width(), y + rect.height() - bottomRight); // Right side
        pa.quadTo(x + rect.width(), y + rect.height(), x + rect.width() - bottomRight, y + rect.height()); // Bottom right corner

        pa.lineTo(x + bottomLeft, y + rect.height()); // Bottom side
        pa.quadTo(x, y + rect.height(), x, y + rect.height() - bottomLeft); // Bottom left corner

        pa.lineTo(x, y + topLeft); // Left side
        pa.quadTo(x, y, x + topLeft, y); // Top left corner


        pa.close();
        return pa;
    }

    /**
     * Renders the drawable at the given size into an offscreen bitmap, then paints it through a
     * shader filling only the rounded path, so pixels outside the corners stay transparent in the
     * new ARGB bitmap. A null drawable gives null.
     */
    protected static Bitmap createRoundedBitmap(Drawable drawable, int bmpwidth, int bmpheight, float tl, float tr, float bl, float br) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(bmpwidth, bmpheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bmpwidth, bmpheight);
        drawable.draw(canvas);
        Bitmap output = Bitmap.createBitmap(bmpwidth, bmpheight, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(output);
        final Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas1.drawPath(createRoundedPath(new RectF(0, 0, bmpwidth, bmpheight), tl, tr, bl, br), paint);
        return output;
    }


    /**
     * One key is shared by every row count, so the last options change of any widget size decides
     * the stored flag.
     */
    public static void setLargeResolution(Context context, boolean state) {
        SharedPreference.setBoolean(context, "bestplayer_pref_key_large_resolution", state);
    }

    /**
     * All service intents share request code 0; their differing actions keep the PendingIntents
     * distinct. From Android O onward the intent is sent as a foreground service start, with flags
     * passed through the immutability helper.
     */
    protected PendingIntent getServicePendingIntent(Context context, String action, ComponentName serviceName) {
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return PendingIntent.getService(context, 0, intent, 0);
        } else {
            return PendingIntent.getForegroundService(context, 0, intent, AppUtils.withImmutableFlag(0));
        }

    }

    /**
     * Falls back to the default album image when no bitmap was loaded.
     */
    protected Drawable getAlbumDrawable(Resources resources, Bitmap bitmap) {
        if (bitmap == null) {
            return resources.getDrawable(R.drawable.ic_img_album_default);
        }
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Joins artist and album with a bullet only when both are non-empty: artist "Artist" and album
     * "Album" give "Artist • Album", while an empty album gives just the artist.
     */
    protected String getSongSubtitle(Song song) {
        StringBuilder subtitle = new StringBuilder();
        subtitle.append(song.artistName);
        if (!TextUtils.isEmpty(song.artistName) && !TextUtils.isEmpty(song.albumName)) {
            subtitle.append(" \u2022 ");
        }
        subtitle.append(song.albumName);
        return subtitle.toString();
    }

    /**
     * Width and height handed to the blur helper, then a corner radius in dp for rounded
     * backgrounds.
     */
    protected int[] getBackgroundSize() {
        return new int[]{200, 50, 4};
    }



    /**
     * getClass() names the runtime subclass, so only instances of that concrete provider are
     * returned.
     */
    protected int[] getWidgetIds(Context context) {
        ComponentName widgetComponent = new ComponentName(context, getClass());

        return AppWidgetManager.getInstance(context).getAppWidgetIds(widgetComponent);
    }


    public boolean hasWidgets(Context context) {
        ComponentName widgetComponent = new ComponentName(context, getClass());

        return AppWidgetManager.getInstance(context).getAppWidgetIds(widgetComponent).length > 0;
    }

    /**
     * Tapping the widget body or the no-song message opens the start activity on a new task,
     * clearing activities above it; the five playback buttons each send their own action string to
     * the player service.
     */
    protected void setClickIntents(Context context, RemoteViews views) {
        ComponentName serviceName = new ComponentName(context, PlaySongService.class);
        Intent startActivityFromWidget = new Intent(context, StartActivity.class);
        startActivityFromWidget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startActivityFromWidget, AppUtils.withImmutableFlag(0));
        views.setOnClickPendingIntent(R.id.bestplayer_fr_content_widget, pendingIntent);
        views.setOnClickPendingIntent(R.id.bestplayer_msg_no_selected_song, pendingIntent);
        views.setOnClickPendingIntent(R.id.bestplayer_button_prev, getServicePendingIntent(context, "com.talrera.music.mp3.rewind", serviceName));
        views.setOnClickPendingIntent(R.id.bestplayer_button_toggle_play_pause, getServicePendingIntent(context, "com.talrera.music.mp3.togglepause", serviceName));
        views.setOnClickPendingIntent(R.id.bestplayer_button_next, getServicePendingIntent(context, "com.talrera.music.mp3.skip", serviceName));
        views.setOnClickPendingIntent(R.id.bestplayer_ib_shuffle, getServicePendingIntent(context, "com.talrera.music.mp3.shuffle", serviceName)); // Shuffle
        views.setOnClickPendingIntent(R.id.bestplayer_ib_repeat, getServicePendingIntent(context, "com.talrera.music.mp3.repeat", serviceName));
    }


    /**
     * Reads the maximum height stored by onAppWidgetOptionsChanged for this row count; the default
     * of 1 means no size was recorded yet and fails every threshold. For one and two rows a device
     * model starting with the listed prefix also counts. Row counts outside 1 to 4 give false.
     */
    protected boolean isCompactHeight(Context context) {
        String model = Build.MODEL;
        if (getRowCount() == 1) { 
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_one_row", 1) >= 89 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 2) { 
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_two_row", 1) >= 198 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 3) { 
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_three_row", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_four_row", 1) >= 417;
        }

        return false;
    }


    /**
     * Uses the same stored heights as isCompactHeight with higher thresholds, so any height
     * passing here passes there too: a one-row height of 130 clears both 125 and 89.
     */
    protected boolean isTallHeight(Context context) {
        if (getRowCount() == 1) { 
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_one_row", 1) >= 125;
        } else if (getRowCount() == 2) { 
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_two_row", 1) >= 270;
        } else if (getRowCount() == 3) { 
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_three_row", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_four_row", 1) >= 560;
        }

        return false;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Without options there is no size to record, so stored heights stay as they were.
        if (newOptions == null) {
            return;
        }
        context = LocaleHelper.applyLocale(context);
        // Both values are unboxed from the bundle; only the height is stored, the width is just
        // logged.
        int maxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH); // wide
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT); // tall

        // Each row count keeps its own stored height, and the large-resolution flag uses the same
        // thresholds as isLargeResolution: a one-row widget reporting 110 stores 110 and sets the
        // flag, one reporting 90 clears it.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "bestplayer_pref_key_appwidget_max_height_one_row", maxHeight);
            if (maxHeight >= 100)
                setLargeResolution(context, true);
            else
                setLargeResolution(context, false);

        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "bestplayer_pref_key_appwidget_max_height_two_row", maxHeight);
            if (maxHeight >= 224)
                setLargeResolution(context, true);
            else
                setLargeResolution(context, false);

        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "bestplayer_pref_key_appwidget_max_height_three_row", maxHeight);
            if (maxHeight >= 345)
                setLargeResolution(context, true);
            else
                setLargeResolution(context, false);

        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "bestplayer_pref_key_appwidget_max_height_four_row", maxHeight);
            if (maxHeight >= 468)
                setLargeResolution(context, true);
            else
                setLargeResolution(context, false);

        }

        AppUtils.updateAllWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("row: " + getRowCount());
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget actions to their callbacks; the
        // check below then handles any intent, such as an options change, that carries a single
        // id.
        super.onReceive(context, intent);
        // Any broadcast carrying a single widget id redraws that widget.
        if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            // The default 0 never applies, since the extra's presence was checked.
            int idWidget = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            DebugLog.loge(getWidgetName() + " - idWidget: " + idWidget);

            refreshAll(context, new int[]{idWidget});
        }
    } 

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Redraws the given ids directly, then broadcasts the widget name and ids within this
        // app's package to receivers registered at runtime only.
        DebugLog.loge(getWidgetName());
        refreshAll(context, appWidgetIds);
        Intent updateIntent = new Intent("com.talrera.music.mp3.appwidgetupdate");
        updateIntent.putExtra("com.talrera.music.mp3app_widget_name", getWidgetName());
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        updateIntent.setPackage("com.talrera.music.mp3");
        context.sendBroadcast(updateIntent);
    }

    /**
     * Thresholds match those used when the large-resolution flag is set, but this reads the stored
     * height for this row count rather than the shared flag. Unrecorded heights and row counts
     * outside 1 to 4 give false.
     */
    protected boolean isLargeResolution(Context context) {
        if (getRowCount() == 1) { 
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_one_row", 1) >= 100;
        } else if (getRowCount() == 2) { 
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_two_row", 1) >= 224;
        } else if (getRowCount() == 3) { 
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_three_row", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "bestplayer_pref_key_appwidget_max_height_four_row", 1) >= 468;
        }

        return false;
    }


    /**
     * Selects which stored-height key and thresholds the size checks use.
     */
    public abstract int getRowCount();


    public abstract String getWidgetName();

    /**
     * Does nothing when no instance of this provider is placed; otherwise each of the six listed
     * state changes triggers a full startUpdating, and other event strings are dropped.
     */
    public void onPlayerEvent(PlaySongService service, String what) {
        int[] widgetIds = getWidgetIds(service);
        if (widgetIds.length > 0) {
            if ("com.talrera.music.mp3.themechanged".equals(what)
                    || "com.talrera.music.mp3.mediastorechanged".equals(what)
                    || "com.talrera.music.mp3.metachanged".equals(what)
                    || "com.talrera.music.mp3.playstatechanged".equals(what)
                    || "com.talrera.music.mp3.shufflemodechanged".equals(what)
                    || "com.talrera.music.mp3.repeatmodechanged".equals(what)) {
                startUpdating(service, widgetIds);
            }
        }
    }

    /**
     * A null id array updates every instance of this provider's component. Exceptions from the
     * widget manager are swallowed, so a failed push leaves the widget as it was and never reaches
     * the caller.
     */
    protected void pushViews(Context context, int[] appWidgetIds, RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            } else {
                appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each widget id has its own saved settings: the themed gradient is rounded only when that
     * widget is set round, and its alpha comes from the opacity, so 0.5 gives round(127.5) = 128.
     * The blurred bitmap goes on the shared views, which are then pushed to this one id.
     */
    protected void updateSingleWidget(Context context, RemoteViews views, int singleAppWidgetId) {
        WidgetBlur current = WidgetStorage.getInstance().getWidget(context, singleAppWidgetId);
        ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();

        GradientDrawable gradientDrawable = AppUtils.createGradientBackground(context, theme.startColor, theme.endColor);
        if (current.isRound) {
            gradientDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getBackgroundSize()[2]));
        }

        gradientDrawable.setAlpha((int) Math.round(255 * current.opacity));
        Bitmap backgroundBlur = BlurUtils.createBlurredBitmap(context, getBackgroundSize()[0], getBackgroundSize()[1], gradientDrawable);

        views.setImageViewBitmap(R.id.bestplayer_iv_background, backgroundBlur);


        pushViews(context, new int[]{singleAppWidgetId}, views);
        DebugLog.loge("\n---\nName: " + getWidgetName() + "\nOpacity: " + current.opacity + "\n---");
    
    }

    /**
     * The same RemoteViews is reused for every id; updateSingleWidget sets that id's background
     * right before pushing, so each widget gets its own background.
     */
    protected void updateWidgetIds(PlaySongService service, RemoteViews views, int[] allWidgetIds) {
        for (int i = 0; i < allWidgetIds.length; i++) {
            int widgetId = allWidgetIds[i];
            updateSingleWidget(service, views, widgetId);
        }

    }

    /**
     * The service comes from a static holder and may be null, so startUpdating has to cope with a
     * null service.
     */
    protected void refreshAll(Context context, int[] allWidgeIds) {
        PlaySongService service = PlayerServiceManager.service;
        startUpdating(service, allWidgeIds);
    }


    public abstract int getLayoutId(Context context);


    /**
     * Builds and pushes the views for the given ids; reached from onUpdate, onReceive and player
     * events.
     */
    public abstract void startUpdating(PlaySongService service, int[] appWidgetIds);

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }


}
