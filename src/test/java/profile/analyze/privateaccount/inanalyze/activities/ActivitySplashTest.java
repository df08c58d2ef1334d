/*
 * Checks where ActivitySplash sends the user, under Robolectric's fresh Prefs and default
 * connected network. With no network it goes to ActivityError, whose button leads back to the
 * splash. A stored login picks the dashboard, and the review flag swaps in the review-mode
 * screens. Each check builds a new splash and reads the first activity it started.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;
import profile.analyze.privateaccount.inanalyze.review.ActivityDashboardRew;
import profile.analyze.privateaccount.inanalyze.review.ActivitySearchRew;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    /**
     * Runs create, start and resume, then takes the intent the activity started; it fails with a
     * NullPointerException if nothing was started.
     */
    private static String next(Class<? extends Activity> launched) {
        Activity activity = Robolectric.buildActivity(launched).setup().get();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newUserGoesToSearch() {
        // With nothing stored, the user is not logged in and not in review.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(ActivitySearch.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash closes itself, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkGoesToErrorWhoseButtonReturnsToSplash() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a Wi-Fi network that is present but disconnected, as the splash's connectivity
        // check sees it.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(ActivityError.class.getName(), next(ActivitySplash.class));

        // A separate ActivityError is built here; the network stays disconnected, but only the
        // button's target is checked.
        ActivityError error = Robolectric.buildActivity(ActivityError.class).setup().get();
        error.findViewById(R.id.search_user).performClick();
        assertEquals(ActivitySplash.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewFlagAndLoginPickTheScreens() {
        // These Prefs persist through the whole test, so each step changes one flag on top of the
        // last.
        Prefs.putBoolean(UserData.isLogin, true);
        assertEquals(ActivityDashboard.class.getName(), next(ActivitySplash.class));

        Prefs.putBoolean(AppData.inReview, true);
        // With the review flag on, the logged-in user goes to the review dashboard instead of the
        // normal one.
        assertEquals(ActivityDashboardRew.class.getName(), next(ActivitySplash.class));

        Prefs.putBoolean(UserData.isLogin, false);
        // Review flag on and logged out gives the review search screen.
        assertEquals(ActivitySearchRew.class.getName(), next(ActivitySplash.class));
    }
}
