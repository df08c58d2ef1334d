/*
 * Test helpers for the private-account screens. store() writes a logged-in private profile and its
 * counts into Prefs, and the screens build their entries from those counts. openFromCard and open
 * create a screen, then advance the main looper's clock so its delayed steps have run before a
 * test reads it. list and row read the screen's recycler view, and assertPaywallOpened checks
 * which activity was started next.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import org.robolectric.Robolectric;

import java.time.Duration;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/** The API stand-in's sample private account as search stores it, and the dashboard cards that open its screens. */
final class PrivateAccount {

    private PrivateAccount() {
    }

    /**
     * The tests derive their expected row counts from 842 followers, 511 followings and 64 posts.
     */
    static void store() {
        Prefs.putBoolean(UserData.isLogin, true);
        Prefs.putString(UserData.username, "quiet.harbor");
        Prefs.putBoolean(UserData.isPrivate, true);
        Prefs.putInt(UserData.followerCount, 842);
        Prefs.putInt(UserData.followingCount, 511);
        Prefs.putInt(UserData.mediaCount, 64);
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward by the given time and runs every task that
        // falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a dashboard card (a dashboard just after a profile was chosen, so no prompt) and opens the screen it starts. */
    static <T extends Activity> T openFromCard(int card, Class<T> screen) {
        Prefs.putBoolean(AppData.newProfile, true);
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        dashboard.findViewById(card).performClick();
        // The intent is read only after 1.3 s of clock time. If nothing was started by then, next
        // is null and next.getComponent() throws.
        idle(1300);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the intent the dashboard sent, so any extras that intent
        // carries reach the screen.
        return settled(Robolectric.buildActivity(screen, next).setup().get());
    }

    static <T extends Activity> T open(Class<T> screen) {
        return settled(Robolectric.buildActivity(screen).setup().get());
    }

    // Runs the screens' timed steps: loading waits, list set-up, row reveals.
    private static <T extends Activity> T settled(T activity) {
        // Three seconds of clock time cover the screens' posted steps. A shorter wait can leave
        // rows unbound, and row() then fails.
        idle(3000);
        return activity;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // asking for an off-screen row throws here.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static void assertPaywallOpened(Activity from) {
        String next = shadowOf(from).getNextStartedActivity().getComponent().getClassName();
        // Either paywall screen passes, and the started class name is the failure message.
        assertTrue(next, next.equals(ActivityPaywallOne.class.getName()) || next.equals(ActivityPaywallTwo.class.getName()));
    }
}
