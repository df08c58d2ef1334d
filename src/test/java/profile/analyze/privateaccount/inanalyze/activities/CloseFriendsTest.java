/*
 * Covers the close-friends screen: the list it saves on first opening, the locked premium layout
 * and its paywall, the not-found dialog when the profile follows no one, and the ending of its
 * timed work when the screen is left. setUp stores a private profile before every test, and the
 * shared PrivateAccount and TimedWork helpers open the screens and watch their threads.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.assertPaywallOpened;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.list;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.openFromCard;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.row;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.db.CloseFriendsDb;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class CloseFriendsTest {

    @Before
    public void setUp() {
        PrivateAccount.store();
    }

    /**
     * Reads the name in the first list row; the tests compare it with the first saved name to show
     * the list is built from the stored names.
     */
    private static String firstName(ActivityCloseFriends screen) {
        return ((TextView) row(screen, 0).findViewById(R.id.nameText)).getText().toString();
    }

    @Test
    public void cardListsTheSavedFriendsAgainOnReopening() {
        ActivityCloseFriends screen = openFromCard(R.id.goCloseFriends, ActivityCloseFriends.class);
        List<String> names = new CloseFriendsDb(screen).getSavedNames();
        // The first opening saved 20 names, and the adapter shows exactly those 20.
        assertEquals(20, names.size());
        assertEquals(20, list(screen).getAdapter().getItemCount());
        assertEquals(names.get(0), firstName(screen));
        // A free user sees the premium overlay, and choosing a user sends them to the paywall
        // instead of revealing anything.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.privatePremiumLayout).getVisibility());
        screen.findViewById(R.id.selectUserButton).performClick();
        assertPaywallOpened(screen);

        // Opening again through the card must reuse the saved list: the whole list is compared,
        // and its first name must head the new screen too.
        ActivityCloseFriends again = openFromCard(R.id.goCloseFriends, ActivityCloseFriends.class);
        assertEquals(names, new CloseFriendsDb(again).getSavedNames());
        assertEquals(names.get(0), firstName(again));
    }

    @Test
    public void noMutualFollowsShowsNotFound() {
        // A following count of 0 leaves no mutual follows. newProfile suppresses the dashboard's
        // own prompt, so the latest dialog can only come from the click.
        Prefs.putInt(UserData.followingCount, 0);
        Prefs.putBoolean(AppData.newProfile, true);
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();

        dashboard.findViewById(R.id.goCloseFriends).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.close_friends_not_found),
                ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
        // The not-found case shows only the dialog and opens no screen.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenStopsItsShineTimerForFreeAndWaitingPremiumUsers() throws Exception {
        // The same check runs for a free user and for a premium one, each on a fresh screen.
        for (boolean premium : new boolean[]{false, true}) {
            Prefs.putBoolean(AppData.isPremium, premium);
            // The set of threads taken before the screen is built is the baseline that
            // TimedWork.assertEndsWith receives together with the screen's controller.
            Set<Thread> before = TimedWork.threads();
            ActivityController<ActivityCloseFriends> screen = Robolectric.buildActivity(ActivityCloseFriends.class).setup();
            // Lets 3000 ms of the screen's timed work run before the screen is left.
            PrivateAccount.idle(3000);
            TimedWork.assertEndsWith(screen, before);
        }
    }
}
