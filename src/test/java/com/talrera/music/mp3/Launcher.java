package com.talrera.music.mp3;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: registers the host's part over a music folder (the system property
 * {@code music.dir}, else a folder of a few songs it makes), starts StartActivity, lets the splash finish, prints the
 * texts the screen shows and writes target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /** Runs the launcher through JUnit, for a plain java command line. */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String given = System.getProperty("music.dir");
        File folder = given != null && !given.isEmpty() ? new File(given) : TestHost.musicFolder();
        if (given == null || given.isEmpty()) {
            TestHost.makeSong(new File(folder, "morning.mp3"), "Morning Light", "Ana Ray", "Dawn", 12);
            TestHost.makeSong(new File(folder, "river.mp3"), "River Song", "Ben Cole", "Waters", 15);
            TestHost.makeSong(new File(folder, "rock/night.mp3"), "Night Drive", "Cara Lin", "Roads", 20);
        }
        TestHost.install(app, folder);

        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        settle(8);
        StartActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== StartActivity shows:");
        print(root, "");
        screenshot(root, "start.png");

        RecyclerView songs = firstList(root);
        if (songs != null && songs.getChildCount() > 0) {
            songs.getChildAt(0).performClick();
            TestHost.deliverServiceIntents(app);
            // The service opens the song on its own thread, which needs clock time, not looper time.
            TestHost.settleUntil(() -> TestHost.service.isPlaying(), 10);
            settle(1);
            System.out.println("=== after tapping the first song (playing: " + TestHost.service.isPlaying()
                    + "), the player bar shows:");
            print(activity.findViewById(R.id.bestplayer_fr_player_controls), "");
            screenshot(root, "playing.png");
        }
    }

    private static void screenshot(View root, String name) throws Exception {
        File out = new File("target/screens");
        out.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("=== wrote " + new File(out, name).getAbsolutePath());
    }

    /** The first shown list of the screen (the Songs tab's). */
    private static RecyclerView firstList(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = firstList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for the given seconds of clock time, giving background threads room to finish. */
    public static void settle(int seconds) throws InterruptedException {
        TestHost.settle(seconds);
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
