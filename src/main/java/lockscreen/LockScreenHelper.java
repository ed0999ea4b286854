package lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.talrera.music.mp3.player.onlock.PlayMusicOnLockScreenService;
import com.talrera.music.mp3.player.onlock.ScreenLockReceiver;

/**
 * Turns the lock-screen player on and off. Screen on/off broadcasts reach only a receiver
 * registered at run time, so enable registers ScreenLockReceiver on the application context, and
 * the receiver then starts and stops PlayMusicOnLockScreenService.
 */
public class LockScreenHelper {

    private static ScreenLockReceiver screenLockReceiver;

    /**
     * Registers the screen receiver once. The overlay itself starts on the next screen-on.
     */
    public static void enable(Context context) {
        if (screenLockReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenLockReceiver = new ScreenLockReceiver();
        context.getApplicationContext().registerReceiver(screenLockReceiver, filter);
    }

    /**
     * Stops the overlay and unregisters the screen receiver.
     */
    public static void disableLockScreen(Context context) {
        stopLockScreen(context);
        if (screenLockReceiver != null) {
            context.getApplicationContext().unregisterReceiver(screenLockReceiver);
            screenLockReceiver = null;
        }
    }

    /**
     * The service calls startForeground in onCreate, so from API 26 it is started as a foreground
     * service.
     */
    public static void startLockScreen(Context context) {
        Intent intent = new Intent(context, PlayMusicOnLockScreenService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, PlayMusicOnLockScreenService.class));
    }
}
