/*
 * Drives the rating prompt through real StartActivity and OldRatingActivity instances, and through
 * RatingPrompt and RatingPrefs directly. setUp installs the host music folder before each test.
 * The tests either start activities and look for a started OldRatingActivity intent, or set the
 * stored open count and call RatingPrompt's static methods. nextRatingScreen consumes
 * Robolectric's queue of started activities, so each call also discards any other intents it
 * passes.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.talrera.commonlib.OldRatingActivity;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Rating prompt job: app opens are counted, the rating screen comes on back or at splash end, its buttons set what follows. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.install(app, TestHost.musicFolder());
    }

    @Test
    public void secondOpenPromptsOnBackAndLaterWaitsForFourOpens() throws Exception {
        // The first open runs its whole lifecycle and is gone, which makes the next start the
        // second open.
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        TestHost.settle(1);
        // No rating screen has been started yet on this open.
        assertNull(nextRatingScreen());

        start.get().onBackPressed();
        Intent prompt = nextRatingScreen();
        assertEquals(OldRatingActivity.class.getName(), prompt.getComponent().getClassName());
        TestHost.settle(1);
        // Settling before the check lets any posted finish run, so a false here means the activity
        // really waits.
        assertFalse("the app waits for the rating screen", start.get().isFinishing());

        ActivityController<OldRatingActivity> rating = Robolectric.buildActivity(OldRatingActivity.class, prompt).setup();
        rating.get().findViewById(R.id.btn_rate_later).performClick();
        assertTrue(rating.get().isFinishing());
        rating.pause().stop().destroy();
        TestHost.settle(1);
        // Only after the rating screen is destroyed and the looper runs does the start activity
        // finish.
        assertTrue("the app closes once the rating screen has", start.get().isFinishing());
        start.pause().stop().destroy();

        // "Later" asks again after four more opens.
        for (int open = 1; open <= 4; open++) {
            assertFalse(RatingPrompt.shouldShowRating(app));
            RatingPrompt.incrementOpenCount(app);
        }
        // The four checks made before each increment all say no; the check after the fourth
        // increment says yes.
        assertTrue(RatingPrompt.shouldShowRating(app));
    }

    @Test
    public void overdueCountPromptsWhenTheSplashEnds() throws Exception {
        // A count of 3 set before launch is enough to prompt when the splash ends, and showing the
        // prompt resets the stored count to 0.
        RatingPrefs.setRateOpenCount(app, 3);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        TestHost.settle(1);

        assertEquals(OldRatingActivity.class.getName(), nextRatingScreen().getComponent().getClassName());
        assertEquals(0, RatingPrefs.getRateOpenCount(app));
        start.pause().stop().destroy();
    }

    @Test
    public void rateNowOpensTheStoreAndEndsCountingAndPrompts() throws Exception {
        RatingPrefs.setRateOpenCount(app, 5);
        ActivityController<OldRatingActivity> rating = Robolectric.buildActivity(OldRatingActivity.class).setup();
        rating.get().findViewById(R.id.btn_rate_now).performClick();
        Intent store = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        rating.pause().stop().destroy();

        RatingPrompt.incrementOpenCount(app);
        // After Rate now the count no longer grows: incrementing leaves it at 5.
        assertEquals(5, RatingPrefs.getRateOpenCount(app));
        assertFalse(RatingPrompt.showRatingIfNeeded(app));
        // Even forceRatingPrompt shows nothing once Rate now has been pressed.
        assertFalse(RatingPrompt.forceRatingPrompt(app));
    }

    /** The next rating screen the app asked for, skipping other started activities; null if none. */
    private Intent nextRatingScreen() {
        Intent intent;
        // Intents without a component are skipped as well, and the loop returns null once the
        // queue is empty.
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(OldRatingActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }
}
