/*
 * Launches outside activities to rate the app, share it, open its store page or send feedback.
 * Each method builds an implicit intent and starts it from the given context. rateApp, shareApp
 * and openStorePage add NEW_TASK, so a non-activity context can start them. Start failures are
 * caught and ignored, except in sendFeedback, which shows a toast when no mail app is found.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.talrera.music.mp3.R;

import java.util.ArrayList;
import java.util.List;

public class AppActions {

    /**
     * Store link that createShareIntent puts into the share text.
     */
    public static String storeUrl = "http://play.google.com/store/apps/details?id=com.talrera.music.mp3";
    /**
     * Package id that rateApp points to. openStorePage writes a different id into its URIs.
     */
    public static String appPackage = "com.talrera.music.mp3.pro";
    public static String feedbackEmail = "feedback@app.example";

    public static void rateApp(Context context) {
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market scheme is tried first. If no store app handles it, the same intent is retried
        // with an https link that a browser can open.
        try {
            myAppLinkToMarket.setData(Uri.parse("market://details?id=" + appPackage));
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                myAppLinkToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                context.startActivity(myAppLinkToMarket);
            } catch (Exception ignored) {

            }
        }
    }

    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        // Each name is matched as a substring of package or activity names, in this order. The
        // first app found becomes the chooser's main target and the rest become extra entries.
        String[] strArr = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        ArrayList<Intent> arrayList = new ArrayList<>();
        // Every activity that accepts a generic send forms the pool that createShareIntent
        // searches.
        List<ResolveInfo> listResolveInfo = context.getPackageManager().queryIntentActivities(share, 0);
        if (listResolveInfo != null && listResolveInfo.size() > 0) {
            for (String str : strArr) {
                Intent intent = createShareIntent(context, str, listResolveInfo);
                if (intent != null) {
                    arrayList.add(intent);
                }
            }
        }
        // Nothing is shown when none of the listed apps is found.
        if (!arrayList.isEmpty()) {
            try {
                // remove(0) takes the first target out of the list so it does not appear again in
                // EXTRA_INITIAL_INTENTS. For example, with two matches the first becomes the
                // target and the second the single initial intent.
                Intent chooserIntent = Intent.createChooser(arrayList.remove(0), context.getString(R.string.bestplayer_lbl_share_app));
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayList.toArray(new Parcelable[arrayList.size()]));
                context.startActivity(chooserIntent);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Returns a send intent bound to the first resolved activity whose package or class name
     * contains typeApp, or null if none does. gmail gets a wildcard type; the rest get plain text.
     */
    private static Intent createShareIntent(Context context, String typeApp, List<ResolveInfo> resolveInfos) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        if (typeApp.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        boolean find = false;
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.packageName.toLowerCase().contains(typeApp) || resolveInfo.activityInfo.name.toLowerCase().contains(typeApp)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.bestplayer_app_name_new));
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppActions.storeUrl);
                shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                find = true;
                break;
            }
        }
        if (find) {
            return shareIntent;
        }
        return null;
    }

    /**
     * Same market-then-https fallback as rateApp, using the package id written into these URIs
     * rather than appPackage.
     */
    public static void openStorePage(Context context) {
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            myAppLinkToMarket.setData(Uri.parse("market://details?id=com.talrera.music.mp3"));
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                myAppLinkToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talrera.music.mp3"));
                context.startActivity(myAppLinkToMarket);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * An empty mailto URI limits the send to mail apps. The subject is the feedback title with a
     * fixed build tag appended.
     */
    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.bestplayer_feedback_title) + "(mpl-10.0.53)");
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.bestplayer_lbl_send_feedback)));
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught, and it turns into a toast.
            AppUtils.showToastResource(context, R.string.bestplayer_msg_no_email_app);
        }
    }




}
