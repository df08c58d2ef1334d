/*
 * Robolectric tests drive the followers and followings list screens and check row text, the upsell
 * panel, the paywall, retries of failed fetches, and that timer threads end when a list closes.
 * Two tests load the account from PublicAccount.serve(), and one scripts its own MockWebServer
 * replies through the "api.base.url" system property. tearDown stops the server and clears that
 * property, so neither leaks into the next test. Rows arrive asynchronously, so each test waits
 * with PublicAccount.until before it reads them.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.count;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.row;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.text;

import android.app.Activity;
import android.view.View;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import apistandin.ApiStandIn;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class FollowersTest {

    /**
     * One-item list body, so a list fed only this reply settles at exactly one row.
     */
    private static final String ONE = "{\"data\":{\"items\":[{\"username\":\"bob\",\"full_name\":\"Bob\",\"profile_pic_url\":\"p\"}]}}";

    /**
     * Set only by tests that call PublicAccount.serve(). The MockWebServer test leaves it null,
     * which is why tearDown checks it first.
     */
    private ApiStandIn api;

    @After
    public void tearDown() {
        if (api != null) {
            api.stop();
        }
        // A base URL left pointing at a shut-down server would break any later test that reads it.
        System.clearProperty("api.base.url");
    }

    /**
     * Looks the view up on the activity's root and returns its View.VISIBLE, INVISIBLE or GONE
     * constant.
     */
    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void cardsListTheFollowersAndFollowingsWithTheUpsellForLargeAccounts() throws Exception {
        api = PublicAccount.serve();
        ActivityFollowers followers = PublicAccount.fromCard(R.id.goFollowers, ActivityFollowers.class);
        // The list fills after the fetch returns, so the test waits for all 8 rows before
        // asserting on any of them.
        PublicAccount.until(() -> count(followers) == 8);

        assertEquals(followers.getString(R.string.followers_title, "@sunny.trails"), text(followers, R.id.storiesTitle));
        assertEquals(8, count(followers));
        assertEquals("Maya Rivers", text(row(followers, 0), R.id.nameText));
        assertEquals("@maya.rivers", text(row(followers, 0), R.id.usernameText));
        // No full name: the username takes the name's place.
        assertEquals("@green.hills", text(row(followers, 2), R.id.nameText));
        assertEquals(View.GONE, row(followers, 2).findViewById(R.id.usernameText).getVisibility());
        // The first row is not blurred even though the user is not premium here.
        assertEquals(View.GONE, row(followers, 0).findViewById(R.id.blurView).getVisibility());
        // The served account gets the upsell panel, unlike the 49-follower account in the next
        // test.
        assertEquals(View.VISIBLE, shown(followers, R.id.infoLyt));
        assertEquals(View.VISIBLE, shown(followers, R.id.selectUserButton));
        // A non-premium tap on a row's profile button must end on the paywall.
        row(followers, 0).findViewById(R.id.viewProfile).performClick();
        PublicAccount.assertPaywall(followers);

        ActivityFollowings followings = PublicAccount.fromCard(R.id.goFollowings, ActivityFollowings.class);
        PublicAccount.until(() -> count(followings) == 6);
        assertEquals(followings.getString(R.string.followings_title, "@sunny.trails"), text(followings, R.id.storiesTitle));
        assertEquals("Sea Salt Days", text(row(followings, 2), R.id.nameText));
    }

    @Test
    public void failedFetchesAreRetriedThenReportedAndTheUpsellFollowsCountAndPlan() throws Exception {
        // A private server lets the test queue failures in order, and api stays null for tearDown.
        MockWebServer server = new MockWebServer();
        server.start();
        // The screens built below send their requests here, which is what makes
        // server.getRequestCount() meaningful.
        System.setProperty("api.base.url", server.url("/").toString());
        Prefs.putString(UserData.username, "alice");
        // With 49 followers the upsell stays hidden below, so the cut-off for showing it lies
        // above 49.
        Prefs.putInt(UserData.followerCount, 49);
        Prefs.putInt(UserData.followingCount, 50);
        try {
            // One failure, then the list: 49 followers get no upsell.
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setBody(ONE));
            ActivityFollowers small = Robolectric.buildActivity(ActivityFollowers.class).setup().get();
            PublicAccount.until(() -> count(small) == 1);
            assertEquals(1, count(small));
            // Two requests: the failed one and the retry that got the list.
            assertEquals(2, server.getRequestCount());
            assertEquals(View.GONE, shown(small, R.id.infoLyt));

            // Four failures: the first try and three retries, then the error toast.
            for (int i = 0; i < 4; i++) {
                server.enqueue(new MockResponse().setResponseCode(500));
            }
            // With four failures queued, requests 3 to 6 all fail, bringing the total to 2 + 4 =
            // 6.
            Robolectric.buildActivity(ActivityFollowings.class).setup();
            // The toast comes only after the last retry, so the wait needs both the sixth request
            // and a toast.
            PublicAccount.until(() -> server.getRequestCount() == 6 && ShadowToast.getTextOfLatestToast() != null);
            assertEquals(6, server.getRequestCount());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.baglanti_saglanamadi), ShadowToast.getTextOfLatestToast());

            // Premium users see neither the info nor the profile buttons.
            Prefs.putBoolean(AppData.isPremium, true);
            // Only one reply is queued, so this list must load on its first request.
            server.enqueue(new MockResponse().setBody(ONE));
            ActivityFollowings premium = Robolectric.buildActivity(ActivityFollowings.class).setup().get();
            PublicAccount.until(() -> count(premium) == 1);
            assertEquals(View.GONE, shown(premium, R.id.infoLyt));
            assertEquals(View.GONE, shown(premium, R.id.goPremium));
            assertEquals(View.GONE, row(premium, 0).findViewById(R.id.viewProfile).getVisibility());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void leavingTheListsStopsTheirShineTimers() throws Exception {
        api = PublicAccount.serve();
        // Snapshot taken before the screen exists, so threads it starts can be told apart from
        // older ones.
        Set<Thread> before = TimedWork.threads();
        ActivityController<ActivityFollowers> followers = Robolectric.buildActivity(ActivityFollowers.class).setup();
        PublicAccount.until(() -> count(followers.get()) == 8);
        // The controller is handed over together with the snapshot, and the check is made against
        // the threads from before the screen was built.
        TimedWork.assertEndsWith(followers, before);

        ActivityController<ActivityFollowings> followings = Robolectric.buildActivity(ActivityFollowings.class).setup();
        PublicAccount.until(() -> count(followings.get()) == 6);
        TimedWork.assertEndsWith(followings, before);
    }
}
