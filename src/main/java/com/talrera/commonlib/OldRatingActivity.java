/*
 * Shows a rating dialog that can only be closed through its three buttons, because back is ignored
 * and outside touches do not finish it. RatingPrompt is disabled while the dialog is alive and
 * re-enabled in onDestroy. Rate later and rate never store different max open counts, 4 and 20,
 * through RatingPrefs. Rate now marks the app starred and opens its store page. The base context
 * is wrapped with the saved locale.
 */
package com.talrera.commonlib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.talrera.music.mp3.R;

import app.rating.LocaleContextWrapper;
import app.rating.RatingPrefs;
import app.rating.RatingPrompt;

public class OldRatingActivity extends Activity
{
    public static void openPlayStore(final Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

        boolean opened = false;
        final PackageManager packageManager = context.getPackageManager();
        // Prefers the Play Store app among the activities that resolve the market URI, and targets
        // it by explicit component.
        for (final ResolveInfo otherApp : packageManager.queryIntentActivities(intent, 0)) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending") ) {
                final ActivityInfo otherAppActivity = otherApp.activityInfo;
                final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // A new task is required when the given context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                context.startActivity(intent);
                opened = true;
                break;
            }
        }

        // When no Play Store app resolves, the same details page opens as a web URL through
        // whatever handles it.
        if(!opened)
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    private void rateAndExit() {
        RatingPrefs.setRateStarred(OldRatingActivity.this, true);
        OldRatingActivity.openPlayStore(OldRatingActivity.this);
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Paired with the re-enable in onDestroy.
        RatingPrompt.setEnabled(false);

        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dlg_rating);

        this.findViewById(R.id.btn_rate_later).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Rate later stores 4 as the max open count and rate never stores 20; neither one
                // marks the app starred.
                RatingPrefs.setMaxOpenCount(OldRatingActivity.this, 4);
                OldRatingActivity.this.finish();
            }
        });
        this.findViewById(R.id.btn_rate_never).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                RatingPrefs.setMaxOpenCount(OldRatingActivity.this, 20);
                OldRatingActivity.this.finish();
            }
        });
        this.findViewById(R.id.btn_rate_now).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                OldRatingActivity.this.rateAndExit();
            }
        });
    }

    /**
     * Left empty so that back does not dismiss the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        RatingPrompt.setEnabled(true);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithSavedLocale(newBase));
    }
}
