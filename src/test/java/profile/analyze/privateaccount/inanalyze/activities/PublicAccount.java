/*
 * Shared helpers for screens that load data over HTTP. serve() starts ApiStandIn on the sample
 * accounts, points the app at it through the api.base.url system property and stores the public
 * account in Prefs. Network and download work runs on other threads, so until and settle alternate
 * short real sleeps with steps of the main looper's clock. next, fromCard and open build on those
 * waits to follow the dashboard to a screen. The remaining helpers read rows, text, columns and
 * counts from the shown views.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pixplicity.easyprefs.library.Prefs;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistandin.ApiStandIn;
import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/** The API stand-in's sample public account, stored as search stores it, the waits its screens need and reads of their views. */
public final class PublicAccount {

    /**
     * The screens show this name with "@" in front of it.
     */
    public static final String USERNAME = "sunny.trails";

    private PublicAccount() {
    }

    /** Starts the stand-in on the sample data, points the app at it and stores its public account. */
    public static ApiStandIn serve() throws IOException {
        // Port 0 lets the system pick a free port. url() is then the base that media paths are
        // appended to directly.
        ApiStandIn api = ApiStandIn.start(0, Paths.get("stubs/api/sample/accounts.json"));
        System.setProperty("api.base.url", api.url());
        Prefs.putBoolean(UserData.isLogin, true);
        Prefs.putString(UserData.username, USERNAME);
        Prefs.putString(UserData.fullName, "Sunny Trails");
        Prefs.putBoolean(UserData.isPrivate, false);
        Prefs.putInt(UserData.followerCount, 12840);
        Prefs.putInt(UserData.followingCount, 318);
        Prefs.putInt(UserData.mediaCount, 9);
        // Both picture URLs point into the server's media folder, so the screens load them from
        // it.
        Prefs.putString(UserData.profilePicUrl, api.url() + "media/avatar.png");
        Prefs.putString(UserData.profilePicUrlHd, api.url() + "media/avatar_hd.png");
        return api;
    }

    /** Runs the main looper, letting background work (network, downloads) go on, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // At most 400 rounds, each of at least 10 ms real time and 50 ms clock time: roughly 4 s
        // of real time and 20 s of clock time.
        settle(400, condition);
    }

    /** Lets the given number of rounds pass, or fewer if the condition holds first. */
    public static void settle(int rounds, BooleanSupplier condition) {
        // The condition is checked before each round, so a condition that already holds skips
        // straight to the final frame.
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            try {
                // The real sleep gives background threads time to finish. Moving the looper clock
                // alone does not run them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moving the clock runs the results and delays those threads have posted to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One more frame, so lists lay out what just arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits for the screen the activity starts next, checks its class and returns its intent. */
    public static Intent next(Activity from, Class<?> screen) {
        // A one-element array lets the lambda keep the first intent it sees, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // If nothing was started within until's rounds, the failure names the activity instead of
        // throwing later.
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next[0]);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Taps a card of the dashboard (just after a profile was chosen, so with no prompt) and opens the screen it starts. */
    public static <T extends Activity> T fromCard(int card, Class<T> screen) {
        Prefs.putBoolean(AppData.newProfile, true);
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        dashboard.findViewById(card).performClick();
        // Unlike PrivateAccount.openFromCard, this polls for the started intent and does not idle
        // after building the screen.
        return open(screen, next(dashboard, screen));
    }

    public static void assertPaywall(Activity from) {
        // If nothing was started, getNextStartedActivity gives null and this line throws a
        // NullPointerException.
        String next = shadowOf(from).getNextStartedActivity().getComponent().getClassName();
        assertTrue(next, next.equals(ActivityPaywallOne.class.getName()) || next.equals(ActivityPaywallTwo.class.getName()));
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a position not laid out, which makes
        // this line throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Binds a row's holder to another position, as the list does when it recycles the holder while scrolling. */
    @SuppressWarnings("unchecked")
    public static View bindTo(View row, int position) {
        // The row's parent must be the RecyclerView. bindViewHolder runs the adapter's binding on
        // the same holder, so the same view now shows another position.
        RecyclerView list = (RecyclerView) row.getParent();
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), position);
        return row;
    }

    public static int columns(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Works only on screens whose list uses a StaggeredGridLayoutManager, since the cast fails
        // for other managers.
        return ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    public static int count(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** Presses the view, checks the viewer's controls are hidden, releases it and checks they are back. */
    public static void pressHidesTheControls(Activity viewer, int storyView, int... controls) {
        View story = viewer.findViewById(storyView);
        // Down at time 0 and up at 900 ms, both at (10, 10), make a 900 ms press. The controls are
        // checked while the press is held and again after release.
        story.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int id : controls) {
            assertEquals(View.GONE, viewer.findViewById(id).getVisibility());
        }
        story.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 10, 10, 0));
        for (int id : controls) {
            assertEquals(View.VISIBLE, viewer.findViewById(id).getVisibility());
        }
    }
}
