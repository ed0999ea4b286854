/*
 * Turns media-button broadcasts into service commands by starting PlaySongService with an action
 * string. Most keys map straight to a command. Key code 79 instead goes through a static press
 * counter and a delayed handler message, so one, two or three quick presses become toggle-pause,
 * skip or rewind. A partial wake lock is held while a counted press is pending, and the handler
 * releases it once no message remains queued.
 */
package com.talrera.music.mp3.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

public class PlayButtonReceiver extends BroadcastReceiver {
    /**
     * Static fields, so counting carries across separate receiver instances and broadcasts.
     */
    private static PowerManager.WakeLock wakeLock;
    private static int pressCount = 0;
    /**
     * Event time of the last counted press. It starts at 0, so the first press always resets the
     * counter.
     */
    private static long lastEventTime;

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 2) {
                    // arg1 holds how many times the headset button was pressed
                    switch (msg.arg1) {
                        case 1:
                            dispatchCommand((Context) msg.obj, "com.talrera.music.mp3.togglepause");
                            break;
                        case 2:
                            dispatchCommand((Context) msg.obj, "com.talrera.music.mp3.skip");
                            break;
                        case 3:
                            dispatchCommand((Context) msg.obj, "com.talrera.music.mp3.rewind");
                    }
                }
            } finally {
                // Runs even if dispatch throws, so the wake lock isn't left held.
                releaseWakeLockIfIdle();
            }
        }
    };

    private static void sendKeyMessage(Context context, Message msg, long delay) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.talrera.music.mp3:headsetbutton");
            // Not reference-counted, so repeated acquire calls for rapid presses need only one
            // release. The 10-second timeout bounds it if no release happens.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(10000L);
        handler.sendMessageDelayed(msg, delay);
    }

    public static boolean handleMediaButton(Context context, Intent intent, boolean isPlaying) {
        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
            KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (keyEvent == null) {
                return false;
            } else {
                int keyCode = keyEvent.getKeyCode();
                int action = keyEvent.getAction();
                long eventTime = keyEvent.getEventTime();
                // With isPlaying true, only key code 79 is handled and every other key returns
                // false.
                if (!isPlaying || keyCode == 79) {
                    String command = null;
                    switch (keyCode) {
                        case 79:
                            command = "com.talrera.music.mp3.togglepause";
                            break;
                        case 86:
                            return false;
                        case 87:
                            command = "com.talrera.music.mp3.skip";
                            break;
                        case 88:
                            command = "com.talrera.music.mp3.rewind";
                            break;
                        case 126:
                            command = "com.talrera.music.mp3.play";
                            break;
                        case 127:
                            // Pauses unless the "state" extra is false, in which case it plays.
                            command = intent.getBooleanExtra("state", true) ? "com.talrera.music.mp3.pause" : "com.talrera.music.mp3.play";
                            break;
                        case 85:
                            command = "com.talrera.music.mp3.togglepause";
                    }
                    // Only the first event of action 0 counts. Repeats and other actions fall
                    // through to return false.
                    if (command != null && action == 0 && keyEvent.getRepeatCount() == 0) {
                        if (keyCode == 79) {
                            long longpressTimeout = 400;
                            // A press 400 ms or more after the last one starts a new sequence.
                            if (eventTime - lastEventTime >= longpressTimeout) {
                                pressCount = 0;
                            }
                            ++pressCount;
                            // Drops the pending shorter-count message, so only the final count is
                            // dispatched.
                            handler.removeMessages(2);
                            Message msg = handler.obtainMessage(2, pressCount, 0, context);
                            // Example: presses at 0, 200 and 350 ms give counts 1, 2 and 3. The
                            // third is sent with no delay as rewind, and the counter resets. A
                            // single press followed by 400 ms of quiet dispatches toggle-pause.
                            long delay = pressCount < 3 ? longpressTimeout : 0L;
                            if (pressCount >= 3) {
                                pressCount = 0;
                            }
                            lastEventTime = eventTime;
                            sendKeyMessage(context, msg, delay);
                        } else {
                            dispatchCommand(context, command);
                        }
                        return true;
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    private static void releaseWakeLockIfIdle() {
        // A newer press is still queued, so the lock must stay held until that message runs.
        if (handler.hasMessages(2)) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private static void dispatchCommand(Context context, String command) {
        Intent intent = new Intent(context, PlaySongService.class);
        intent.setAction(command);
        // On API 26 and up, the service is started as a foreground service and any exception from
        // that call is swallowed.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                context.startForegroundService(intent);
            } catch (Exception ignored) {
            }
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes false, so every mapped key is handled, not only key code 79.
        if (handleMediaButton(context, intent, false)) {
            if (isOrderedBroadcast()) {
                // Only ordered broadcasts can be aborted. This keeps lower-priority receivers from
                // also acting on a handled button.
                abortBroadcast();
            }
        }
    }
}
