/*
 * Checks that the dashboard's change-profile card wipes the chosen profile and everything the
 * screens generated for it, while the app-wide flags survive. The test first fills that data by
 * storing a private profile and opening each private-profile screen, then sets three app flags to
 * non-default values. It then clicks the card on a freshly built dashboard and reads each key back
 * with a default that shows whether the value was cleared or kept.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.open;

import android.content.Context;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.db.CloseFriendsDb;
import profile.analyze.privateaccount.inanalyze.db.LastSeenDb;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class ChangeProfileTest {

    @Test
    public void changeProfileForgetsTheProfileAndWhatWasGeneratedButKeepsTheAppFlags() {
        PrivateAccount.store();
        // These flags are set to the opposite of the defaults used when they are read back at the
        // end, so the final asserts can only pass if the stored values survived the change.
        Prefs.putBoolean(AppData.isPremium, true);
        Prefs.putBoolean(AppData.isRateLastSeen, true);
        Prefs.putBoolean(AppData.isFirstNotification, false);
        open(ActivityPrivateStories.class);
        open(ActivityPrivateHighlightList.class);
        open(ActivityPrivateFeed.class);
        open(ActivityCloseFriends.class);
        open(ActivityLastSeen.class);
        open(ActivityLastActivities.class);
        Context context = RuntimeEnvironment.getApplication();
        // These preconditions show that data existed before the click; without them the "cleared"
        // asserts below could pass on data that was never written.
        assertTrue(new CloseFriendsDb(context).hasSavedData());
        assertEquals("quiet.harbor", Prefs.getString("saved_story_username", ""));
        // With newProfile set, the dashboard starts nothing on its own, so the next started
        // activity checked below is the one the click started.
        Prefs.putBoolean(AppData.newProfile, true);
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();

        dashboard.findViewById(R.id.goChangeProfile).performClick();

        assertEquals(ActivitySearch.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // The flag is still set afterwards, so the next dashboard is again treated as a new
        // profile's.
        assertTrue(Prefs.getBoolean(AppData.newProfile, false));
        assertFalse(Prefs.getBoolean(UserData.isLogin, false));
        assertFalse(Prefs.getBoolean(UserData.isPrivate, false));
        assertEquals(0, Prefs.getInt(UserData.followerCount, 0));
        assertEquals("", Prefs.getString("saved_story_username", ""));
        assertEquals(0, Prefs.getLong("highlight_saved_time", 0));
        // It is read with a default of true, so the assert holds whether the key was removed or
        // reset to true.
        assertTrue(Prefs.getBoolean(AppData.lastSeenFirstOpen, true));
        assertEquals(0, Prefs.getLong(AppData.appOpenTimeForActivities, 0));
        assertFalse(new CloseFriendsDb(context).hasSavedData());
        assertEquals("", new LastSeenDb(context).getString("item_0"));
        // The feed list lives in its own "FeedData" preferences file, not in the Prefs store, so
        // it is checked there directly.
        assertNull(context.getSharedPreferences("FeedData", Context.MODE_PRIVATE).getString("feed_list", null));

        assertTrue(Prefs.getBoolean(AppData.isPremium, false));
        assertTrue(Prefs.getBoolean(AppData.isRateLastSeen, false));
        assertFalse(Prefs.getBoolean(AppData.isFirstNotification, true));
    }
}
