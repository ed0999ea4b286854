/*
 * Base activity for the player screens that ties several shared concerns to the Android lifecycle.
 * Lifecycle changes are forwarded to lock views registered through an EventDispatcher, and a local
 * SHOW_TOAST broadcast is shown only while the activity is resumed: the receiver is registered in
 * onResume and removed in onPause. File operations that had to wait for a storage or media
 * permission are finished in onActivityResult, using a PendingAction plus public static fields
 * that must hold the target before the request is launched. The activity also reshapes the ad area
 * on rotation, applies the current gradient theme and owns a single reusable progress dialog.
 * EventBus registration is paired between onCreate and onDestroy.
 */
package com.talrera.music.mp3.player.atom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrera.music.mp3.MyApplication;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import app.base.BaseLockView;
import app.base.BaseView;
import app.base.EventDispatcher;
import app.base.LifecycleState;

import app.contextmenu.PendingAction;

import app.events.BusEvent;
import app.events.EventType;

import locale.LocaleHelper;

import app.data.AppLocator;

import app.storage.StorageFileUtils;

import theme.ThemeConfig;
import theme.ThemeManager;

import app.util.AdViewHolder;
import app.util.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import com.afollestad.materialdialogs.MaterialDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class ParentActivity extends AppCompatActivity implements BaseView {
  /**
   * Acts only on the SHOW_TOAST action; any other intent is ignored.
   */
  private BroadcastReceiver toastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) return;
      String action = intent.getAction();
      if ("com.talrera.music.mp3.SHOW_TOAST".equals(action)) {
        // resumed is set false in onPause, so a broadcast delivered after pausing shows nothing.
        if (!resumed) return;
        // A missing extra yields the default 0, and a zero id is skipped because it names no
        // resource.
        int resourceId = intent.getIntExtra("PARAM_MSG_RSID", 0);
        if (resourceId != 0) {
          AppUtils.showToastResource(ParentActivity.this, resourceId);
        }
      }
    }

  };

  /**
   * These ad views are bound by optional lookups, so each may be null on layouts without an ad
   * area.
   */
  @BindView(R.id.bestplayer_ll_ads_root)
  LinearLayout llAdsRoot;
  @BindView(R.id.bestplayer_ll_ads_msg)
  LinearLayout llAdsMsg;
  @BindView(R.id.bestplayer_fl_ads_area)
  FrameLayout flAdsArea;

  /**
   * This field and the other static current* fields carry the target of a rename or delete across
   * a permission request; onActivityResult reads them for codes 2233 and 2255, so they must be set
   * before that request starts.
   */
  public static Uri currentUri;
  public static String currentFileName;
  public static Folder currentFolder;
  public static List<Song> currentSongs;
  /**
   * Operation to rerun after a storage tree is granted under request 1006; on refusal, its action
   * picks the failure toast.
   */
  private PendingAction fileOpCallback;
  public static Song currentSong;
  /**
   * Captured once in onCreate; onConfigurationChanged does not update it.
   */
  public int orientation;


  private int counter = 0;
  /**
   * Last theme applied by refreshThemeIfChanged, compared with the current one to skip repeated
   * work.
   */
  protected ThemeConfig theme;
  /**
   * Stays null unless a subclass assigns it; setAdsVisible does nothing while it is null.
   */
  protected ImageView adsIcon;
  /**
   * Created on the first registerListener call; until then dispatchLifecycle is a no-op.
   */
  private EventDispatcher eventDispatcher;

  public boolean isProgressShowing() {
    return progressDialog != null && progressDialog.isShowing();
  }

  public enum LifecycleEvent {
    ONRESUME, ONPAUSE, ONDESTROY;
  }

  protected int state = 0;

  protected boolean resumed = false;

  private void dispatchLifecycle(LifecycleState event) {
    if (eventDispatcher != null) eventDispatcher.dispatch(event);
  }

  public Context getActivity() {

    return this;
  }

  /**
   * Focus is read before dispatch so the check applies to the field that held focus when the touch
   * began. The raw screen position is shifted into the view's parent coordinates: with the view at
   * screen x 100, left 20 and a raw x of 150, touchX is 70, which is inside a view spanning 20 to
   * 220. If focus is cleared during dispatch, the resulting exception is caught, logged and the
   * event reported as not consumed.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    try {
      View view = this.getCurrentFocus();
      boolean retval = super.dispatchTouchEvent(event);
      if (view instanceof EditText) {
        View focusedView = getCurrentFocus();
        int screenCoords[] = new int[2];
        focusedView.getLocationOnScreen(screenCoords);
        float touchX = event.getRawX() + focusedView.getLeft() - screenCoords[0];
        float touchY = event.getRawY() + focusedView.getTop() - screenCoords[1];
        // hide the keyboard when a touch ends outside the focused text field
        if (event.getAction() == MotionEvent.ACTION_UP && (touchX < focusedView.getLeft() || touchX >= focusedView.getRight() || touchY < focusedView.getTop() || touchY > focusedView.getBottom())) {
          try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Failures while hiding the keyboard are swallowed, so the touch result is still
            // returned.
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
          } catch (Exception e) {

          }

        }
      }
      return retval;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

  }

  public void onUiReady() {

  }

  /**
   * The dispatcher is created lazily, so lifecycle events reach only listeners registered before
   * the event fires.
   */
  public void registerListener(BaseLockView listener) {
    if (eventDispatcher == null) {
      eventDispatcher = new EventDispatcher();
    }
    eventDispatcher.addListener(listener);
  }

  private MaterialDialog dialog;

  public void dismissDialog() {
    if (this.dialog != null) {
      if (this.dialog.isShowing()) {
        this.dialog.dismiss();
      }
    }
  }

  private MaterialDialog progressDialog;

  public void dismissProgressDialog() {
    if (this.progressDialog != null) {
      if (this.progressDialog.isShowing()) {
        this.progressDialog.dismiss();
      }
    }

  }

  /**
   * Shows the up arrow and, through reflection on the toolbar's private mTitleTextView, turns the
   * title into a single-line marquee. The repeat limit of -1 makes it scroll forever, and the size
   * is set in pixels from a dimension resource. If the field is absent or inaccessible, the
   * failure is only logged and the title keeps its defaults; a titleResouce of 0 leaves the title
   * unchanged.
   */
  protected void setupToolbar(Toolbar toolbar, int titleResouce) {
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    try {
      Field field = toolbar.getClass().getDeclaredField("mTitleTextView");
      field.setAccessible(true);

      TextView titleTextView = (TextView) field.get(toolbar);
      titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      titleTextView.setFocusable(true);
      titleTextView.setFocusableInTouchMode(true);
      // The marquee only scrolls while the text view is focused and selected, so both calls are
      // needed.
      titleTextView.requestFocus();
      titleTextView.setSingleLine(true);
      titleTextView.setSelected(true);
      titleTextView.setMarqueeRepeatLimit(-1);
      int textSize = getResources().getDimensionPixelSize(R.dimen.toolbar_title);
      titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    } catch (Exception e) {
      Log.d("MusicPlayer", "set text size for toolbar fail: " + e.getMessage(), e);
    }
    if (titleResouce != 0) {
      getSupportActionBar().setTitle(titleResouce);
    }
  }

  /**
   * Handles three request codes. 1006 returns a storage tree pick on API 21 and above and still
   * falls through to super. 2233 is a rename permission and 2255 a delete permission; both return
   * early and do not reach super. Any other code goes straight to super.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (Build.VERSION.SDK_INT >= 21) {
      if (requestCode == 1006) {
        if (resultCode == Activity.RESULT_OK) {
          Uri treeUri = intent.getData();
          DebugLog.loge("Handle treeUri : " + treeUri.toString());
          // Only a root tree is accepted; choosing a subfolder leaves the pending operation
          // neither run nor reported.
          if (StorageFileUtils.isTreeUriRoot(treeUri.toString())) {
            getActivity().grantUriPermission(getActivity().getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The persistable grant keeps access to the tree after restarts, and the URI string is
            // saved so later file operations can reuse it.
            getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            SharedPreference.setString(getActivity(), "com.talrera.music.mp3TREE_URI", treeUri.toString());
            if (fileOpCallback != null)
              fileOpCallback.execute(this);
          }
        } else {
          if (fileOpCallback != null) {
            switch (fileOpCallback.action) {
              case RENAME:
                AppUtils.showToastResource(this, R.string.bestplayer_msg_rename_failed);
                break;
              case DELETE:
                AppUtils.showToastResource(this, R.string.bestplayer_msg_delete_failed);
                break;
              case EDITAG:
                AppUtils.showToastResource(this, R.string.bestplayer_edit_tag_fail);
                break;
            }
          }

        }
      }
    }

    // On permission, the MediaStore display name of currentUri is set to currentFileName. When at
    // least one row changes, the stored path keeps its directory and takes the new name, the
    // database and player queue are updated, and success is shown. Zero rows or any exception
    // shows the rename failure toast.
    if (2233 == requestCode) {

      if (resultCode != Activity.RESULT_OK) {
        AppUtils.showToastResource(this, R.string.message_permission_denied);
      } else {
        ContentValues values = new ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, currentFileName);
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        try {
          int images = this.getContentResolver().update(currentUri, values, null, null);
          if (images > 0) {
            //update song rename
            String newName = currentSong.getData().substring(0, currentSong.getData().lastIndexOf("/")) + File.separator + currentFileName;
            currentSong.setData(newName);

            //update DB:
            AppLocator.getInstance()
                    .getGreenDAOHelper()
                    .updateSong(currentSong);
            List<Song> songs = new ArrayList<>();
            songs.add(currentSong);
            PlayerServiceManager.updateSongs(songs);

            AppUtils.showToastResource(this, R.string.bestplayer_msg_rename_ok);
          } else {
            AppUtils.showToastResource(this, R.string.bestplayer_msg_rename_failed);
          }
        } catch (Exception e) {

          AppUtils.showToastResource(this, R.string.bestplayer_msg_rename_failed);
        }

      }
      return;
    }

    // Once delete permission is granted, the folder record is removed only if a folder was
    // involved, and currentFolder is cleared. The songs are removed through deleteSongsJustInDB
    // and from the queue through removeSongs.
    if (2255 == requestCode) {
      if (resultCode != Activity.RESULT_OK) {
        AppUtils.showToastResource(this, R.string.message_permission_denied);
      } else {
        // The folder record is removed only when a folder was involved, and currentFolder is
        // cleared so a later delete does not reuse it.
        if (currentFolder != null) {
          //remove in db:
          AppLocator.getInstance()
                  .getGreenDAOHelper()
                  .removeFolderRecord(currentFolder);
          currentFolder = null;
        }
        AppLocator.getInstance()
                .getGreenDAOHelper()
                .deleteSongsJustInDB(currentSongs);
        PlayerServiceManager.removeSongs(currentSongs);
        AppUtils.showToastResource(this, R.string.bestplayer_msg_delete_ok);

      }
      return;
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /**
   * The locale is reapplied after every configuration change. In landscape the ad block becomes a
   * row: the message takes weight 1 and the ad area weight 2, so on a 900 px width they get 300
   * and 600 px. In portrait they stack at full width. Only llAdsRoot is null-checked, so llAdsMsg
   * and flAdsArea must exist whenever it does.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LocaleHelper.applyLocale(this);
    if (llAdsRoot != null) {
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
        ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
        ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2.0f;
      } else {
        llAdsRoot.setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
        ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
        ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;
      }
    }
    //bypass banner if its land mode
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      View banner;
      banner = AdViewHolder.homeBanner;
      if (banner != null) {
        banner.setVisibility(View.GONE);
      }
      banner = AdViewHolder.dialogBanner;
      if (banner != null) {
        banner.setVisibility(View.GONE);
      }
    }

  }

  /**
   * MyApplication.instance is filled from the application context when it is still unset. EventBus
   * registration here must be matched by the unregister in onDestroy.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (MyApplication.instance == null) {
      MyApplication.instance = getApplicationContext();
    }
    orientation = getResources().getConfiguration().orientation;
    EventBus.getDefault().register(this);
  }

  /**
   * Dialogs are dismissed before their references are dropped, and listeners receive ON_DESTROY
   * before the bus unregisters and super runs.
   */
  @Override
  protected void onDestroy() {
    this.dismissProgressDialog();
    this.dismissDialog();
    this.dialog = null;
    this.progressDialog = null;
    this.dispatchLifecycle(LifecycleState.ON_DESTROY);
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Delivered on the main thread, so toggling the ad icon's visibility is done on the UI thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BusEvent e) {
    if (e.getType() == EventType.GIFT_ADS_LOADED) {
      setAdsVisible(true);
    } else if (e.getType() == EventType.GIFT_ADS_REMOVED) {
      setAdsVisible(false);
    }

  }

  /**
   * unregisterReceiver throws when the receiver is not registered, for example if registration
   * failed in onResume; that exception is ignored.
   */
  @Override
  protected void onPause() {
    super.onPause();
    this.dispatchLifecycle(LifecycleState.ON_PAUSE);
    this.resumed = false;
    try {
      this.unregisterReceiver(toastReceiver);
    } catch (Exception e) {
    }
  }

  /**
   * From API 33 a runtime receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
   * limits it to broadcasts from this app.
   */
  @Override
  protected void onResume() {

    super.onResume();
    this.dispatchLifecycle(LifecycleState.ON_RESUME);
    this.resumed = true;
    try {
      if (Build.VERSION.SDK_INT >= 33) {
        this.registerReceiver(toastReceiver, new IntentFilter("com.talrera.music.mp3.SHOW_TOAST"), Context.RECEIVER_NOT_EXPORTED);
      } else {
        this.registerReceiver(toastReceiver, new IntentFilter("com.talrera.music.mp3.SHOW_TOAST"));
      }
    } catch (Exception e) {
    }
  }

  @Override
  protected void onStart() {

    super.onStart();
    this.dispatchLifecycle(LifecycleState.ON_START);
  }

  @Override
  protected void onStop() {
    super.onStop();
    this.dispatchLifecycle(LifecycleState.ON_STOP);
  }

  public void setFileOpCallback(PendingAction fileOpCallback) {
    this.fileOpCallback = fileOpCallback;
  }


  /**
   * Unlike refreshThemeIfChanged, this does not record the applied theme, so a later refresh still
   * compares against the previous value.
   */
  protected void applyThemeBackground(View decorView) {
    ThemeConfig newTheme = ThemeManager.getInstance().getCurrentTheme();

    decorView.setBackground(AppUtils.createGradientBackground(this, newTheme.startColor, newTheme.endColor));
  }

  protected boolean isDestroyedOrFinishing() {
    return isFinishing() || isDestroyed();
  }

  /**
   * The locale is wrapped into the base context before anything loads resources, so text uses the
   * chosen language from the first inflation.
   */
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(LocaleHelper.applyLocale(base));
  }

  private void finishActivity() {
    this.finish();
  }
  /**
   * The no-argument Handler binds to the calling thread's looper, so this must be called from a
   * looper thread, normally the main one; finish runs 250 ms later.
   */
  public void finishDelayed() {
    new Handler().postDelayed(() -> finishActivity(), 250L);
  }


  protected void setAdsVisible(boolean visible) {
    if (adsIcon != null) {
      if (visible) {
        adsIcon.setVisibility(View.VISIBLE);
      } else {
        adsIcon.setVisibility(View.GONE);
      }

    }

  }

  /**
   * The close button has no listener and only dismisses the dialog. Touches outside are ignored,
   * and when finishWhenDismiss is true, any dismissal, including by the back key, finishes the
   * activity.
   */
  protected void showMessageDialog(Context context, int headerId, String mes, boolean finishWhenDismiss) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(headerId).setMessage(mes).setPositiveButton(R.string.bestplayer_text_close, null);
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        if (finishWhenDismiss) {
          finish();
        }
      }
    });
    dialog.show();
  }

  protected void showMessageDialogRes(Context context, int headerId, int msgId, boolean finishWhenDismiss) {
    showMessageDialog(context, headerId, getString(msgId), finishWhenDismiss);
  }

  /**
   * A dialog that is already showing is reused with new text instead of stacking a second one.
   * Otherwise an indeterminate progress dialog is built with its content limited to two lines, and
   * build errors are only logged.
   */
  public void showProgress(String mes) {
    if (this.progressDialog != null && this.progressDialog.isShowing()) {
      this.progressDialog.setContent(mes);
    } else {
      try {
        this.progressDialog = new MaterialDialog.Builder(this)
                .content(mes)
                .progress(true, 0)
                .widgetColor(ContextCompat.getColor(this, R.color.green_common))
                .show();


        this.progressDialog
                .getContentView()
                .setMaxLines(2);
      } catch (Exception e) {
        DebugLog.loge(e);
      }
    }
  }

  /**
   * Runs when no theme has been applied yet or the current theme differs by equals. A null
   * decorView skips everything without recording the theme, so the next call tries again. The
   * decor view and toolbar get the gradient, the tab strip is made transparent, and the status bar
   * is recolored.
   */
  protected void refreshThemeIfChanged(View decorView) {


    ThemeConfig newTheme = ThemeManager.getInstance().getCurrentTheme();
    if (this.theme == null || theme.equals(newTheme) == false) {
      if (decorView != null) {
        this.theme = newTheme;
        decorView.setBackground(AppUtils.createGradientBackground(this, newTheme.startColor, newTheme.endColor));
        if (findViewById(R.id.bestplayer_toolbar) != null)
          ((View) findViewById(R.id.bestplayer_toolbar)).setBackground(AppUtils.createGradientBackground(this, newTheme.startColor, newTheme.endColor));
        if (findViewById(R.id.bestplayer_pager_tab) != null)
          ((View) findViewById(R.id.bestplayer_pager_tab)).setBackgroundColor(Color.TRANSPARENT);

        //handle status bar:
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
          window.setStatusBarColor(ContextCompat.getColor(this, newTheme.statusBarColor));
        }
      }

    }
  }


}
