/*
 * Starts or stops the lock-screen player through LockScreenHelper on screen-on, user-present and
 * screen-off broadcasts. With no running player service it only stops the lock screen. Otherwise a
 * local flag marks that the lock screen must stay away: the preference is off, overlay permission
 * is missing, or a call is ringing or off-hook. When the flag is set, the lock screen is stopped
 * before the action is checked.
 */
package com.talrera.music.mp3.player.onlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.preferences.PlayerPreferences;

import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import lockscreen.LockScreenHelper;

public class ScreenLockReceiver extends BroadcastReceiver {

    private static boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(!PlayerServiceManager.isServiceRunning()){
            LockScreenHelper.stopLockScreen(context);
            return;
        }


        // Once set, this flag blocks every start below and skips the screen-off stop, since the
        // stop has already run.
        boolean ph = false;
        if(!PlayerPreferences.isPlayLockscreenOn(context)){
            ph = true;
            LockScreenHelper.disableLockScreen(context);
        }
        else if(!RuntimePermissions.checkOverlayPermission(context))
            ph = true;
        else{
                // Without phone-state permission the call state is never read, so calls do not
                // block the lock screen.
                if (RuntimePermissions.checkAccessPhoneStatePermission(context)) {// check authorize access phone stats yet
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int callState = telephonyManager.getCallState();
                    switch (callState) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            DebugLog.loge("CALL_STATE_IDLE");
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            DebugLog.loge("CALL_STATE_OFFHOOK");
                            ph = true;
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            DebugLog.loge("CALL_STATE_RINGING");
                            ph = true;
                            break;
                    }
                }
        }

        if(ph)
            LockScreenHelper.stopLockScreen(context);

        //check state screen
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOn = true;
            // Starts only if the lock-screen service is not already running, so a repeated
            // screen-on does not start a second one.
            if(!ph && PlayerPreferences.isPlayLockscreenOn(context) &&
                    !UtilsLib.isServiceRunning(context,PlayMusicOnLockScreenService.class))
                LockScreenHelper.startLockScreen(context);

        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            if(!ph && PlayerPreferences.isPlayLockscreenOn(context) &&
                    !UtilsLib.isServiceRunning(context,PlayMusicOnLockScreenService.class))
                LockScreenHelper.startLockScreen(context);

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOn = false;
            if(!ph)
                LockScreenHelper.stopLockScreen(context);
        }

    }


}
