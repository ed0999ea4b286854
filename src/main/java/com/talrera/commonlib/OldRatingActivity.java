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

import app.rating.DialogResIds;
import app.rating.ListResIds;
import app.rating.LocaleContextWrapper;
import app.rating.RatingPrefs;
import app.rating.RatingPrompt;

/**
 * Rating dialog. It turns RatingPrompt off while open and back on in onDestroy. Outside touches
 * and Back are ignored, so only its three buttons close it.
 */
public class OldRatingActivity extends Activity
{
    /**
     * Opens this app's store listing in the com.android.vending app if that app handles the market
     * intent. Otherwise it opens the web listing with whatever handles it.
     */
    public static void openPlayStore(final Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));

        boolean opened = false;
        final PackageManager packageManager = context.getPackageManager();
        for (final ResolveInfo otherApp : packageManager.queryIntentActivities(intent, 0)) {
            // Targets only that package by explicit component, so no other handler of the market
            // scheme is picked.
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending") ) {
                final ActivityInfo otherAppActivity = otherApp.activityInfo;
                final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // These flags apply only to the explicit store path. The web fallback uses a fresh
                // intent without them.
                intent.addFlags(268435456);
                intent.addFlags(2097152);
                intent.addFlags(67108864);
                intent.setComponent(componentName);
                context.startActivity(intent);
                opened = true;
                break;
            }
        }

        if(!opened)
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    /**
     * Records that the user chose to rate before opening the store and closing.
     */
    private void rateAndExit() {
        RatingPrefs.setRateStarred(OldRatingActivity.this, true);
        OldRatingActivity.openPlayStore(OldRatingActivity.this);
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Disabled before the dialog shows. onDestroy turns it back on.
        RatingPrompt.setEnabled(false);

        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(1);
        this.setFinishOnTouchOutside(false);

        super.onCreate(savedInstanceState);
        this.setContentView(DialogResIds.dialogLayoutResId);

        this.findViewById(ListResIds.listItemResId).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View v) {
                // The two dismiss buttons store different max open counts, 4 here and 20 below,
                // before closing.
                RatingPrefs.setMaxOpenCount(OldRatingActivity.this, 4);
                OldRatingActivity.this.finish();
            }
        });
        this.findViewById(ListResIds.listHeaderResId).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View v) {
                RatingPrefs.setMaxOpenCount(OldRatingActivity.this, 20);
                OldRatingActivity.this.finish();
            }
        });
        this.findViewById(ListResIds.listFooterResId).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View v) {
                OldRatingActivity.this.rateAndExit();
            }
        });
    }

    /**
     * Back does nothing, so the dialog closes only through its buttons.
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
        // Applies the saved locale at attach time, before any resources are loaded through this
        // context.
        super.attachBaseContext(LocaleContextWrapper.wrapWithSavedLocale(newBase));
    }
}
