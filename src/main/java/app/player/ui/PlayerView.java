/*
 * View callbacks the home presenter uses to report that a scan started or that permission was
 * refused.
 */
package app.player.ui;

import app.base.BaseView;

public interface PlayerView extends BaseView {

  void onScanStarted();

  void onPermissionDenied();
}
