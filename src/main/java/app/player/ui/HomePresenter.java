/*
 * Drives the home screen's music scan. It first requests the storage permission that fits the
 * running Android version. If the permission is granted, it starts a single MusicScanner. When the
 * scan finishes, it broadcasts SONG_LIST_CHANGED on the default EventBus. Results reach the
 * PlayerView only while a view is attached, and scanTask keeps at most one running scan.
 */
package app.player.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Song;
import com.utility.DebugLog;

import app.data.AppLocator;

import app.contextmenu.MusicScanner;

import app.events.BusEvent;
import app.events.EventType;

import app.base.BasePresenter;

import java.util.List;

import com.tbruyelle.rxpermissions2.RxPermissions;
import org.greenrobot.eventbus.EventBus;

public class HomePresenter extends BasePresenter<PlayerView>
    implements MusicScanner.ScanCallback {

  private final Context context;
  private final GreenDAOHelper database;
  private MusicScanner scanTask;

  public HomePresenter(Context context) {
    this.context = context;
    database = AppLocator.getInstance().getGreenDAOHelper();
  }

  public void requestPermissions() {
    if (context == null)
      return;
    if (!isViewAttached())
      return;
    // RxPermissions needs an Activity, so this presenter must be built with an Activity context;
    // any other Context fails on this cast.
    RxPermissions permissions = new RxPermissions((Activity) context);

    // Below Android 13 the legacy storage pair is requested together, and RxPermissions emits a
    // single Boolean that is true only when both are granted.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      permissions.request(
          WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE
      ).subscribe(
          this::onLegacyPermissionResult, HomePresenter::logPermissionError
      );
    } else {
      // From Android 13 on, READ_MEDIA_AUDIO replaces the broad storage permissions for reading
      // audio files.
      permissions.request(
          READ_MEDIA_AUDIO
      ).subscribe(
          this::onMediaPermissionResult, HomePresenter::logMediaError
      );
    }
  }

  /**
   * A refusal is reported only if a view is still attached; otherwise it is silently dropped.
   */
  private void onLegacyPermissionResult(Boolean granted) {
    if (granted) {
      startScan();
    } else {
      if (getView() != null)
        getView().onPermissionDenied();
    }
  }

  private static void logPermissionError(Throwable throwable) {
    DebugLog.loge(throwable.getMessage());
  }

  private void onMediaPermissionResult(Boolean granted) {
    if (granted) {
      startScan();
    } else {
      if (getView() != null)
        getView().onPermissionDenied();
    }
  }

  private static void logMediaError(Throwable throwable) {
    DebugLog.loge(throwable.getMessage());
  }

  private void startScan() {
    // Guards against starting a second concurrent scan; a finished scanner is simply replaced by a
    // new one.
    if (scanTask != null && scanTask.isScanning()) {
      return;
    }
    scanTask = new MusicScanner(context, this);
    scanTask.startScan();
  }

  @Override
  public void onScanStart() {
    if (getView() != null) {
      getView().onScanStarted();
    }
  }

  @Override
  public void onFileScanned(String currentPath) {

  }

  @Override
  public void onScanComplete(List<Song> songList) {
    // The scanned songList is not passed on here; subscribers get only the change event and must
    // reload, and nothing is posted when no view is attached.
    if (getView() != null) {
      EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
    }
  }

}
