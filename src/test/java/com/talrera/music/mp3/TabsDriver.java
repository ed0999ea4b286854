package com.talrera.music.mp3;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;

import app.contextmenu.MusicScanner;
import host.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives StartActivity's tabs for the list tests: starts the app over four songs, finds fragments and the texts they
 * show, clicks as a person would and reads the popup the app shows.
 */
public final class TabsDriver {
    /** Tab positions in the default order (R.array.titles). */
    public static final int SONGS = 0;
    public static final int ALBUMS = 1;
    public static final int ARTISTS = 2;
    public static final int PLAYLISTS = 3;
    public static final int FOLDERS = 4;
    public static final int SETTINGS = 5;

    private TabsDriver() {
    }

    /**
     * Makes Music/{morning,afternoon,river}.mp3 and Music/rock/night.mp3 (albums Dawn x2, Waters, Roads; artists
     * Ana Ray x2, Ben Cole, Cara Lin; 12, 8, 15 and 20 s), installs the host's part and starts StartActivity until
     * the Songs tab lists them.
     */
    public static StartActivity start() throws Exception {
        File folder = TestHost.musicFolder();
        TestHost.makeSong(new File(folder, "morning.mp3"), "Morning Light", "Ana Ray", "Dawn", 12);
        TestHost.makeSong(new File(folder, "afternoon.mp3"), "Afternoon Rain", "Ana Ray", "Dawn", 8);
        TestHost.makeSong(new File(folder, "river.mp3"), "River Song", "Ben Cole", "Waters", 15);
        TestHost.makeSong(new File(folder, "rock/night.mp3"), "Night Drive", "Cara Lin", "Roads", 20);
        TestHost.install(RuntimeEnvironment.getApplication(), folder);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        await(() -> MusicScanner.scanCompleted
                && texts(activity.getWindow().getDecorView(), R.id.bestplayer_tv_item_song_title).size() == 4);
        // The end of the scan reloads the lists with new Song objects; the test acts on those.
        int[] quiet = {0};
        await(() -> (quiet[0] = isQuiet() ? quiet[0] + 1 : 0) > 2);
        return activity;
    }

    /** Whether the main looper has nothing due and no Rx io thread is running. */
    private static boolean isQuiet() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("RxCachedThreadScheduler") && thread.getState() == Thread.State.RUNNABLE) {
                return false;
            }
        }
        return Shadows.shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Idles the main looper in 250 ms steps while background threads run, until the condition holds or 30 s of wall
     * time have passed (the first date formatting of a run loads ICU data, which takes seconds under Robolectric).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    /** Shows the tab at the given position and lets it settle. */
    public static void showTab(StartActivity activity, int position) throws Exception {
        ViewPager pager = activity.findViewById(R.id.bestplayer_pager_main);
        pager.setCurrentItem(position, false);
        TestHost.settleUntil(() -> false, 1);
    }

    /** Shows the tab at the given position and returns the view of its fragment of the given type. */
    public static View showTab(StartActivity activity, int position, Class<? extends Fragment> type) throws Exception {
        showTab(activity, position);
        return fragment(activity, type).getView();
    }

    /** The first fragment of the given type among the activity's fragments and their children, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the shown views with the given id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root.getId() == id && root instanceof TextView) {
                out.add(((TextView) root).getText().toString());
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The shown text view under root whose text is the given one, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view or, when it takes no clicks, its nearest clickable parent (a list row), then settles. */
    public static void click(View view) throws Exception {
        View target = view;
        while (!target.isClickable()) {
            target = (View) target.getParent();
        }
        target.performClick();
        TestHost.settleUntil(() -> false, 1);
    }

    /** Clicks the row that shows the given text under root. */
    public static void clickText(View root, String text) throws Exception {
        TextView view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        click(view);
    }

    /** Taps the row of the given song title and waits until the service plays it. */
    public static void play(View root, String title) throws Exception {
        clickText(root, title);
        TestHost.deliverServiceIntents(RuntimeEnvironment.getApplication());
        await(() -> title.equals(PlayerServiceManager.getCurrentSong().getTitle()) && TestHost.service.isPlaying());
    }

    /** Taps the view with id more on the row showing text, then the item with id item of the popup menu it opens. */
    public static void menu(View root, String text, int more, int item) throws Exception {
        View row = withText(root, text);
        while (row.findViewById(more) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(more));
        click(popup().findViewById(item));
    }

    /** Confirms the MaterialDialog the app showed last; with a text, types it into its input first. */
    public static void confirm(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            dialog.getInputEditText().setText(text);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Answers the system screen of the MediaStore delete or write request that the activity started last, as the
     * user would (allow or deny), and hands the result back to the activity.
     */
    public static void answerRequest(Activity activity, boolean allow) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        if (allow) {
            request.send();
            MediaStoreProvider.approveRequest(activity, Shadows.shadowOf(activity.getApplication())
                    .getNextStartedActivity());
        }
        shadow.callOnActivityResult(request.requestCode, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        TestHost.settleUntil(() -> false, 2);
    }

    /** The content of the popup window the app showed last (a row's menu, the sort menu). */
    public static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The drawable resource the image view with the given id in the activity was made from. */
    public static int icon(Activity activity, int id) {
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The titles of the songs in PlayerServiceManager's queue, in order. */
    public static List<String> queueTitles() {
        List<String> out = new ArrayList<>();
        PlayerServiceManager.getQueue().forEach(song -> out.add(song.getTitle()));
        return out;
    }
}
