/*
 * Opens the remove-ads screen from settings, presses pay, and hands that screen's result back to
 * the start activity by hand, because Robolectric records activity starts without running them.
 * With billing reporting no purchase, the test expects three things: a "Failed" alert, ads still
 * on, and the remove-ads row still visible.
 */
package com.talrera.music.mp3.player.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.AdManager;

/** Remove-ads job: paying goes through billing, which reports no purchase here, so the app says it failed and keeps ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemoveAdsActivityTest {

    @Test
    public void unpaidPurchaseSaysItFailedAndKeepsAds() throws Exception {
        StartActivity activity = TabsDriver.start();
        View settings = TabsDriver.showTab(activity, TabsDriver.SETTINGS, ConfigFragment.class);
        TabsDriver.click(settings.findViewById(R.id.bestplayer_ll_settings_remove_ads));
        // The settings click starts RemoveAdsActivity for a result; the recorded intent is used to
        // build that activity and later to route its result.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        RemoveAdsActivity removeAds = Robolectric.buildActivity(RemoveAdsActivity.class, request.intent).setup().get();
        TabsDriver.click(removeAds.findViewById(R.id.bt_choice_pay));
        // The pay screen itself ends with RESULT_OK, so the failure checked below comes from what
        // happens after the result is delivered, not from the result code.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(removeAds).getResultCode());
        // receiveResult matches the waiting request by its intent, which is why request.intent is
        // passed back.
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(removeAds).getResultIntent());
        // The alert only appears after the result is handled, so the title is read once an alert
        // exists.
        TestHost.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3);

        assertEquals("Failed", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(AdManager.isAdsDisabled(activity));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bestplayer_ll_settings_remove_ads).getVisibility());
    }
}
