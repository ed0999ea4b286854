/*
 * Static helpers for an Android music player: Glide image loading into ImageViews, custom lyric
 * files, widget refresh broadcasts, sharing, ringtone setting, permission checks, toasts, keyboard
 * control and time formatting. The ad timing methods share one SharedPreferences file named by
 * MEDPLAYERBANNER_SHOW_TIME, which holds both the banner timestamp and the full-ad timestamp.
 * initFullAdsShowTime must run before shouldShowFullAds can ever return true. The lyric methods
 * all work on files/custom_lyric/<id> under the app's files directory, reached through
 * MyApplication.instance. Most methods catch their own exceptions, so failures end in a log line,
 * a toast or a default return value instead of an exception.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.LayoutDirection;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.talrera.music.mp3.MyApplication;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.talrera.music.mp3.service.widget.WidgetUpdate4x1Card;
import com.talrera.music.mp3.service.widget.WidgetUpdate4x1Classic;
import com.talrera.music.mp3.service.widget.WidgetUpdate4x2;
import com.talrera.music.mp3.service.widget.WidgetUpdate4x5;
import com.talrera.music.mp3.service.widget.WidgetUpdate5x1;
import com.talrera.music.mp3.service.widget.WidgetUpdate5x2;
import com.talrera.music.mp3.service.widget.WidgetUpdate5x5;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.preferences.PlayerPreferences;
import app.resources3.AppConfig;

import com.bumptech.glide.Glide;

import locale.LocaleHelper;

import com.bumptech.glide.signature.MediaStoreSignature;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import model.PathModel;
import model.UriModel;

import glide.CircleCropTransformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class AppUtils {
    /**
     * Key inside the MEDPLAYERBANNER_SHOW_TIME preferences file for the last full-screen ad time;
     * initFullAdsShowTime seeds it, saveFullAdsPlayerShowTime writes it and shouldShowFullAds
     * reads it.
     */
    public static final String KEY_SHOW_FULL_ADS_PLAYER = "KEY_SHOW_FULL_ADS_PLAYER";
    /**
     * Serves both as the name of a preferences file and as a key inside that same file; the file
     * also holds KEY_SHOW_FULL_ADS_PLAYER.
     */
    public static final String MEDPLAYERBANNER_SHOW_TIME = "MEDPLAYERBANNER_SHOW_TIME";
    /**
     * Also both a file name and the key inside it, written by saveBotBannerShowTime.
     */
    public static final String BOTBANNER_SHOW_TIME = "BOTBANNER_SHOW_TIME";

    /**
     * Loads with a fade-in and the small default cover as both placeholder and error image.
     * Nothing goes to Glide's disk cache, and an exception while building the request is logged,
     * not thrown.
     */
    public static void loadSongDefault(Context c, String url, ImageView img) {
        try {
            Glide.with(c)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_img_song_default)
                    .error(R.drawable.ic_img_song_default)
                    .animate(android.R.anim.fade_in)
                    .into(img);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static void loadSongCover(Context c, String url, ImageView img) {
        try {
            // The File is used only for its modification time, which File.lastModified reports as
            // 0 when the path does not exist.
            File imgFile = new File(url);
            Glide.with(c)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_img_song_default_big)
                    .error(R.drawable.ic_img_song_default_big)
                    .signature(new MediaStoreSignature("", imgFile.lastModified(), 0))
                    .into(img);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Same request as loadSongCover, but with no placeholder or error drawable, so the view has no
     * fallback image while loading or after a failure.
     */
    public static void loadSongCoverSigned(Context c, String url, ImageView img) {
        try {
            File imgFile = new File(url);
            Glide.with(c)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new MediaStoreSignature("", imgFile.lastModified(), 0))
                    .into(img);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * This loader has no try/catch, unlike the others here, so an exception from Glide reaches the
     * caller.
     */
    public static void loadResourceImage(Context c, int res, ImageView img) {
        Glide.with(c)
                .load(res)
                .centerCrop()
                .into(img);
    }

    /**
     * url goes to Glide unchanged, so it can be any model type Glide accepts. When c or url is
     * null, no request is made and the view keeps its current image. The circle crop is applied on
     * top of the centre crop.
     */
    public static void loadObjectImage(Context c, Object url, int defaultRes, ImageView img) {
        if(c != null && url != null) {
            Glide.with(c)
                    .load(url)
                    .error(defaultRes)
                    .placeholder(defaultRes)
                    .centerCrop()
                    .transform(new CircleCropTransformation(c))
                    .into(img);
        }
    }

    /**
     * Seeds the full-ad timestamp only when the stored value is missing (0), so the first full ad
     * waits a whole interval from this call. Without the seed, shouldShowFullAds would keep
     * returning false.
     */
    public static void initFullAdsShowTime(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(MEDPLAYERBANNER_SHOW_TIME, 0);
        if (mPrefs.getLong(AppUtils.KEY_SHOW_FULL_ADS_PLAYER, 0) == 0) {
            saveFullAdsPlayerShowTime(context, System.currentTimeMillis());
        }
    }

    /**
     * Reads the lyric that saveCustomLyric wrote for id. It returns "" for a missing file, an
     * empty file, a file over 1,000,000 bytes, or any read error.
     */
    public static String readCustomLyric(long id) {
        File sampleDir = new File(MyApplication.instance.getFilesDir(), "custom_lyric");
        File cus = new File(sampleDir, id + "");
        FileInputStream is = null;
        try {
            is = new FileInputStream(cus);
            // The file length sizes the buffer; the range check caps it at 1,000,000 bytes and
            // skips empty files.
            int len = (int) cus.length();
            if (len > 0 && len <= 1000000) {
                byte[] buffer = new byte[len];

                // A single read call is made, and only the bytes it reports are decoded as UTF-8.
                int size = is.read(buffer);
                if(size > 0) {
                    if (size > len) {
                        size = len;
                    }
                    String data = new String(buffer, 0, size, "UTF-8");
                    return data;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ExOut) {

                }
            }
        }
        // Every failure path ends here, including the exceptions that the empty catch swallowed.
        return "";
    }

    /**
     * Refreshes seven widget providers, each with its own explicit broadcast carrying that
     * provider's widget ids. A provider with no placed instances gets no broadcast. An exception
     * stops the remaining providers and is logged.
     */
    public static void updateAllWidgets(Context context) {
        try {
            DebugLog.loge("");
            Intent intent = new Intent(context, WidgetUpdate4x5.class);
            // getAppWidgetIds lists the instances of this provider placed on the home screen; an
            // empty array means there is nothing to update.
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate4x5.class));
            if(ids != null && ids.length > 0) {
                // The intent targets the provider class directly, so only that provider receives
                // ACTION_APPWIDGET_UPDATE with the id list its update handler reads.
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate4x2.class));
            if(ids != null && ids.length > 0) {
                intent = new Intent(context, WidgetUpdate4x2.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate4x1Card.class));
            if(ids != null && ids.length > 0) {
                intent = new Intent(context, WidgetUpdate4x1Card.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate4x1Classic.class));
            if(ids != null && ids.length > 0) {
                intent = new Intent(context, WidgetUpdate4x1Classic.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate5x1.class));
            if(ids != null && ids.length > 0) {
                intent = new Intent(context, WidgetUpdate5x1.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate5x2.class));
            if(ids != null && ids.length > 0) {
                intent = new Intent(context, WidgetUpdate5x2.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetUpdate5x5.class));
            if(ids != null && ids.length > 0) {
                intent = new Intent(context, WidgetUpdate5x5.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Opens the system screen where the user grants WRITE_SETTINGS to this package; the outcome
     * returns to onActivityResult with request code 10. Any other Context does nothing, because
     * startActivityForResult needs an Activity.
     */
    public static void requestWriteSettingsPermission(Context context) {
        if(context instanceof Activity) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ((Activity)context).startActivityForResult(intent, 10);
        }
    }

    /**
     * Writes content as UTF-8 to files/custom_lyric/<id>, replacing any earlier file. Null content
     * is saved as an empty file, so afterwards hasCustomLyric reports true while readCustomLyric
     * returns "".
     */
    public static boolean saveCustomLyric(long id, String content) {
        File sampleDir = new File(MyApplication.instance.getFilesDir(), "custom_lyric");
        File cus = new File(sampleDir, id + "");
        // mkdir creates only the custom_lyric folder itself. Its result is ignored because the
        // folder may already exist; a real failure shows up when the stream is opened.
        sampleDir.mkdir();
        if(content == null) {
            content = "";
        }
        FileOutputStream is = null;
        try {
            is = new FileOutputStream(cus);
            is.write(content.getBytes("UTF-8"));
            // Returns true once write completes; an exception from close in the finally block does
            // not change this result.
            return true;
        } catch (Exception ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ExOut) {

                }
            }
        }
        return false;
    }

    /**
     * apply saves asynchronously, but the new value is visible at once to reads through the same
     * SharedPreferences.
     */
    public static void saveBotBannerShowTime(Context c, long time) {
        SharedPreferences prefs = c.getSharedPreferences(BOTBANNER_SHOW_TIME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(BOTBANNER_SHOW_TIME, time);
        editor.apply();
    }

    /**
     * shouldShowBanner reads this same file and key to decide whether 15 minutes (1 minute in
     * debug) have passed.
     */
    public static void saveMedPlayerBannerShowTime(Context c, long time) {
        SharedPreferences prefs = c.getSharedPreferences(MEDPLAYERBANNER_SHOW_TIME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(MEDPLAYERBANNER_SHOW_TIME, time);
        editor.apply();
    }

    /**
     * Uses the banner's preferences file but a separate key, so banner and full-ad times don't
     * overwrite each other.
     */
    public static void saveFullAdsPlayerShowTime(Context c, long time) {
        SharedPreferences prefs = c.getSharedPreferences(MEDPLAYERBANNER_SHOW_TIME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_SHOW_FULL_ADS_PLAYER, time);
        editor.apply();
    }

    /**
     * setPackage restricts delivery to receivers in that package. The message travels as a string
     * resource id under PARAM_MSG_RSID, so the receiver resolves the text itself.
     */
    public static void sendShowToastBroadcast(Context c, int res) {
        if(c != null) {
            Intent intent = new Intent();
            intent.setAction("com.talrera.music.mp3.SHOW_TOAST");
            intent.putExtra("PARAM_MSG_RSID", res);
            intent.setPackage("com.talrera.music.mp3");
            c.sendBroadcast(intent);
        }
    }

    /**
     * Builds the content URI of the song's MediaStore external audio row from its cursor id and
     * stores it as the default ringtone. Writing this system setting needs WRITE_SETTINGS (see
     * canWriteSettings). Any exception, including a missing permission, shows the failure toast
     * instead.
     */
    public static void setAsRingtone(Context activity, Song songEntry) {
        try {
            Uri ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songEntry.getCursorId());
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            AppUtils.showToast(activity, "[" + songEntry.getTitle() + "] " + activity.getString(R.string.bestplayer_msg_set_as_ringtone));
        } catch (Exception ex) {
            AppUtils.showToast(activity, activity.getString(R.string.bestplayer_msg_set_as_ringtone_failed));
        }
    }

    /**
     * First tries a FileProvider content URI with a read grant, so the receiving app can open the
     * file. getUriForFile throws IllegalArgumentException for a path outside the provider's
     * configured roots; the fallback then sends the raw path parsed as a Uri, without a grant. A
     * second failure is only printed.
     */
    public static void shareSong(Context cx, Song song) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            Uri path = FileProvider.getUriForFile(cx, "com.talrera.music.mp3.provider", new File(song.getData()));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, path);
            cx.startActivity(Intent.createChooser(share, cx.getString(R.string.bestplayer_settings_share)));
        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(song.data));
                share.setType("audio/*");
                cx.startActivity(Intent.createChooser(share, cx.getString(R.string.bestplayer_settings_share)));
            } catch (Exception exx) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Multi-file version of shareSong. If any single song fails FileProvider conversion, the whole
     * list is rebuilt in the fallback from raw paths, and no read grant is added there.
     */
    public static void shareSongs(Context cx, List<Song> songs) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("audio/*");
            ArrayList<Uri> fileUris = new ArrayList<>();

            for (Song song : songs) {
                File file = new File(song.getData());
                Uri path = FileProvider.getUriForFile(cx, "com.talrera.music.mp3.provider", file);
                fileUris.add(path);
            }
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            cx.startActivity(Intent.createChooser(share, cx.getString(R.string.bestplayer_settings_share)));
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.setType("audio/*");
                ArrayList<Uri> fileUris = new ArrayList<>();

                for (Song song : songs) {
                    Uri path = Uri.parse(song.getData());
                    fileUris.add(path);
                }
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                cx.startActivity(Intent.createChooser(share, cx.getString(R.string.bestplayer_settings_share)));
            } catch (Exception exx) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; only the buttons close it. The
     * positive button runs requestBatteryOptimizationExemption. Exceptions from building or
     * showing the dialog are swallowed.
     */
    public static void showAvoidStopDialog(Context ct) {
        try {
            new MaterialDialog.Builder(ct)
                    .title(R.string.lb_setting_avoid_stop)
                    .content(R.string.msg_avoid_stop_music)
                    .cancelable(false)
                    .negativeText(ct.getString(R.string.bestplayer_msg_cancel))
                    .positiveText(ct.getString(R.string.bestplayer_lbl_grant))
                    .onPositive((dialog, which) -> requestBatteryOptimizationExemption(ct, dialog, which))
                    .build().show();
        } catch (Exception ex) {
        }
    }

    /**
     * The parameter named editText is the Activity whose focused view and window are used. Hiding
     * only calls the IME when some view has focus, but the window's soft-input mode is set on both
     * paths.
     */
    public static void toggleKeyboard(Activity editText, boolean isShow) {
        if (editText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) editText.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isShow) {
                // toggleSoftInput flips the current IME state. showSoftInput on the focused view
                // and the VISIBLE window mode then push it towards shown.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                inputMethodManager.showSoftInput(editText.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                editText.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                if (editText.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(editText.getCurrentFocus().getWindowToken(), 0);
                }
                editText.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    /**
     * No toast for a null context, an empty message, or an Activity that is finishing or
     * destroyed. It is placed at the bottom, raised 80 dp converted to pixels for the screen
     * density.
     */
    public static void showToast(Context context, String msg) {
        if(context == null) {
            return;
        }

        if (msg.isEmpty() || !isActivityAlive(context))
            return;
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, UtilsLib.convertDPtoPixel(context, 80));
        toast.show();
    }

    public static void pickImage(Activity c, int request_code) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        try {
            c.startActivityForResult(intent, request_code);
        } catch (Exception ex) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent = Intent.createChooser(intent, c.getString(R.string.bestplayer_select_image));
            try {
                c.startActivityForResult(intent, request_code);
            } catch (Exception ex2) {
                AppUtils.showToastResource(c, R.string.choose_img_no_app);
            }
        }
    }

    /**
     * Uppercases the first character and every character right after a space, apostrophe, hyphen
     * or slash, and lowercases all others. Example: "rock-n ROLL" becomes "Rock-N Roll", and
     * "o'neil" becomes "O'Neil". A null str throws on toCharArray.
     */
    public static String toTitleCase(String str) {

        StringBuilder builder = new StringBuilder();
        boolean next = true;
        for (char c : str.toCharArray()) {
            c = next ? Character.toUpperCase(c) : Character.toLowerCase(c);
            builder.append(c);
            next = " '-/".indexOf(c) >= 0; // Explicit list of separators for Title Case
        }
        return builder.toString();
    }

    /**
     * Reads the display rotation and sets configuration.orientation: ROTATION_0 gives portrait and
     * any non-zero degree value gives landscape. It then applies the configuration to resources
     * and copies the value into ParentActivity.orientation. Exceptions in either step are ignored.
     */
    public static void updateOrientation(Activity c) {
        int rotation = c.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = -90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 90;
                break;
        }

        Configuration configuration = c.getResources().getConfiguration();

        // The degree values are only tested against 0 here; their sign and size are never used.
        if (degrees != 0) {
            configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        try {
            c.getResources().updateConfiguration(configuration, c.getResources().getDisplayMetrics());
        } catch (Exception ex) {
        }
        try {
            if (c instanceof ParentActivity) {
                ((ParentActivity) c).orientation = configuration.orientation;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The banner is due when the stored time is older than the interval: 60,000 ms in debug, else
     * 15*60*1000 = 900,000 ms. With no stored time, last_time is 0, so the difference is huge and
     * the banner is due at once.
     */
    public static boolean shouldShowBanner(Context c) {
        SharedPreferences mPrefs = c.getSharedPreferences(MEDPLAYERBANNER_SHOW_TIME, 0);
        long last_time = mPrefs.getLong(MEDPLAYERBANNER_SHOW_TIME, 0);
        if(AppConfig.debug) {
            return System.currentTimeMillis() - last_time > 60000;
        } else {
            // 15 phut
            return System.currentTimeMillis() - last_time > 15 * 60 * 1000;
        }
    }

    /**
     * Unlike the banner, a missing timestamp (0) blocks the ad until initFullAdsShowTime seeds it.
     * The release interval is 2*60*60*1000 = 7,200,000 ms, which fits in int arithmetic before
     * widening.
     */
    public static boolean shouldShowFullAds(Context c) {
        SharedPreferences mPrefs = c.getSharedPreferences(MEDPLAYERBANNER_SHOW_TIME, 0);
        long last_time = mPrefs.getLong(KEY_SHOW_FULL_ADS_PLAYER, 0);
        if(last_time == 0) {
            // Khoi tao
            return false;
        }
        if(AppConfig.debug) {
            return System.currentTimeMillis() - last_time > 60000;
        } else {
            // 2 gio
            return System.currentTimeMillis() - last_time > 2 * 60 * 60 * 1000;
        }
    }

    /**
     * Checks only whether the file exists, so an empty saved lyric still counts. Returns false
     * when MyApplication.instance is null, whereas readCustomLyric and saveCustomLyric use it
     * directly.
     */
    public static boolean hasCustomLyric(long id) {
        Context context = MyApplication.instance;
        if(context == null) {
            return false;
        }
        File sampleDir = new File(context.getFilesDir(), "custom_lyric");
        File cus = new File(sampleDir, id + "");
        return cus.exists();
    }

    /**
     * Below API 23, WRITE_SETTINGS is granted at install time, so it returns true. From API 23,
     * Settings.System.canWrite reflects what the user chose on the screen opened by
     * requestWriteSettingsPermission.
     */
    public static boolean canWriteSettings(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        if (!android.provider.Settings.System.canWrite(context)) {
            return false;
        }
        return true;
    }

    /**
     * Anything under 1 s, negatives included, shows "00:00". Under an hour the format is mm:ss,
     * otherwise hh:mm:ss, with leftover milliseconds dropped. Example: 3,725,000 ms gives h=1,
     * then 125,000 ms left gives m=2 and s=5, so "01:02:05". 65,500 ms gives "01:05".
     * Locale.getDefault lets the formatter use that locale's digits.
     */
    public static String formatTime(long duration) {
        try {
            String time;
            if (duration < 1000) time = "00:00";
            else if (duration >= 60 * 60 * 1000) {
                long h = TimeUnit.MILLISECONDS.toHours(duration);
                long m = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(h));
                long s = TimeUnit.MILLISECONDS.toSeconds(duration - TimeUnit.HOURS.toMillis(h) - TimeUnit.MINUTES.toMillis(m));
                time = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
            } else {
                long m = TimeUnit.MILLISECONDS.toMinutes(duration);
                long s = TimeUnit.MILLISECONDS.toSeconds(duration - TimeUnit.MINUTES.toMillis(m));
                time = String.format(Locale.getDefault(), "%02d:%02d", m, s);
            }
            return time;
        } catch (Exception ex) {
            return "0";
        }
    }

    /**
     * color and colorx are color resource ids, resolved through ContextCompat. They form a
     * left-to-right two-stop gradient with square corners.
     */
    public static GradientDrawable createGradientBackground(Context context, int color, int colorx) {
        int[] colors = new int[]{
                ContextCompat.getColor(context, color),
                ContextCompat.getColor(context, colorx)
        };

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, colors);

        gd.setCornerRadius(0f);
        return gd;
    }

    /**
     * hideSoftInputFromWindow needs only a window token, so any view in the window works. Any
     * exception, such as from a null view, is ignored.
     */
    public static void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {

        }
    }

    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
                + "/" + resId);
    }

    /**
     * Splits each CountryCodes entry on "_". When the second part matches language (ignoring case)
     * and the first part is listed in key_language_support, it returns the first part. The first
     * match wins, entries without an underscore are skipped, and null means no match.
     */
    public static String getLanguageCode(Context context, String language) {
        String[] lang = context.getResources().getStringArray(R.array.CountryCodes);
        List<String> langSup = Arrays.asList(context.getResources().getStringArray(R.array.key_language_support));
        for (String s : lang) {
            String[] vals = s.split("_");
            if (vals.length > 1) {
                if(vals[1].equalsIgnoreCase(language) && langSup.contains(vals[0])) {
                    return vals[0];
                }
            }
        }
        return null;
    }

    /**
     * Returns the hide-song duration from PlayerPreferences only when that feature is switched on;
     * otherwise returns 0.
     */
    public static long getCachedLong(Context context) {
        if(PlayerPreferences.isHideSongOn(context)) {
            return PlayerPreferences.getDurationHideSong(context);
        }
        return 0;
    }

    /**
     * From API 33, READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE for reading images. Below API
     * 23 there are no runtime permissions, so the answer is true.
     */
    public static boolean hasImagesPermission(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(c, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Same version split as hasImagesPermission, with READ_MEDIA_AUDIO used from API 33.
     */
    public static boolean hasAudioPermission(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(c, Manifest.permission.READ_MEDIA_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * The local variable ends up holding "alive": true for any non-Activity context, false for a
     * finishing Activity, and otherwise true unless the Activity is destroyed.
     */
    private static boolean isActivityAlive(Context context) {
        boolean isDestroyed = true;
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing())
                isDestroyed = false;
            else
                isDestroyed = !((Activity) context).isDestroyed();
        }
        return isDestroyed;
    }

    /**
     * Reads the layout direction of the resources' current configuration, which follows the locale
     * that configuration carries.
     */
    public static boolean isRtl(Context context) {
        return context.getResources()
                .getConfiguration()
                .getLayoutDirection() == LayoutDirection.RTL;
    }

    /**
     * Acts only from API 23. If the package is already exempt, it returns before opening anything.
     * Otherwise it asks the system to show its exemption request for this package. If no activity
     * handles that intent, the exception is swallowed and nothing happens.
     */
    private static void requestBatteryOptimizationExemption(Context ct, MaterialDialog dialog, DialogAction which) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = ct.getPackageName();
            PowerManager pm = (PowerManager) ct.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return;
            }
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            try {
                ct.startActivity(intent);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The path is wrapped in PathModel, so Glide needs a ModelLoader registered for that type to
     * decode it. The signature from the file's modification time keeps an edited file from being
     * served from cache.
     */
    public static void loadSongCoverWithFile(Context c, String url, int cover, ImageView img) {
        try {
            File imgFile = new File(url);
            Glide.with(c)
                    .load(new PathModel(url))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(cover)
                    .error(cover)
                    .centerCrop()
                    .signature(new MediaStoreSignature("", imgFile.lastModified(), 0))
                    .into(img);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Uses the small default cover as placeholder and error image.
     */
    public static void loadSongCoverSizedDefault(Context c, String url, ImageView img) {
        AppUtils.loadSongCoverSized(c, url, R.drawable.ic_img_song_default, img);
    }

    /**
     * Same as loadSongCoverWithFile without the signature, so a file changed at the same path can
     * still come from Glide's memory cache.
     */
    public static void loadSongCoverSized(Context c, String url, int cover, ImageView img) {
        try {
            Glide.with(c)
                    .load(new PathModel(url))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(cover)
                    .error(cover)
                    .centerCrop()
                    .into(img);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * UriModel carries both the context and the Uri to its loader. This request fades in and does
     * not crop.
     */
    public static void loadUriImage(Context c, Uri url, int cover, ImageView img) {
        try {
            Glide.with(c)
                    .load(new UriModel(c, url))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(cover)
                    .error(cover)
                    .animate(android.R.anim.fade_in)
                    .into(img);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Loads a plain string path with centre crop, no disk caching, and cover as placeholder and
     * fallback.
     */
    public static void loadPathImage(Context c, String url, int cover, ImageView img) {
        try {
            Glide.with(c)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(cover)
                    .error(cover)
                    .centerCrop()
                    .into(img);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Uses the small default cover as the fallback image.
     */
    public static void loadSongCoverDefault(Context c, String url, ImageView img) {
        AppUtils.loadPathImage(c, url, R.drawable.ic_img_song_default, img);
    }

    /**
     * The text is resolved through the context from LocaleHelper, so it follows the app's chosen
     * language. The toast is shown on the original context and gets the same checks as showToast.
     */
    public static void showToastResource(Context context, int msgRes) {
        if(context == null) {
            return;
        }
        Context lcx = LocaleHelper.getLocalizedContext(context);
        String msg = lcx.getString(msgRes);
        showToast(context, msg);
    }

    /**
     * Returns true for every context and ignores the argument.
     */
    public static boolean isAvailable(Context context) {
        return true;
    }

    /**
     * Null-safe comparison: two nulls are equal, and null sorts before any string, so (null, "a")
     * gives -1 and ("a", null) gives 1. Otherwise it uses compareToIgnoreCase.
     */
    public static int compareIgnoreCase(String value1, String value2) {
        if(value1 == null) {
            if(value2 == null) {
                return 0;
            }
            return -1;
        } else if(value2 == null) {
            return 1;
        }
        return value1.compareToIgnoreCase(value2);
    }

    /**
     * From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is OR'd in there.
     * Example: FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. Below API 31 the
     * flags come back unchanged.
     */
    public static int withImmutableFlag(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * Same version rule with FLAG_MUTABLE, for PendingIntents whose intent the system or another
     * app must be able to fill in.
     */
    public static int withMutableFlag(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }

    /**
     * Lets the activity draw under a translucent status bar (the way before Lollipop's
     * setStatusBarColor).
     */
    public static void setStatusBarTransparent(Activity activity) {
        // The flag is only added here; nothing in this class clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Divides in double and truncates toward zero: 30 of 120 gives 25, and 1 of 3 gives 33. When
     * total is 0, 0/0 is NaN and casts to 0, while a positive current gives Infinity, which casts
     * to Integer.MAX_VALUE.
     */
    public static int percent(long current, long total) {
        return (int) (current / (double) total * 100.0);
    }
}
