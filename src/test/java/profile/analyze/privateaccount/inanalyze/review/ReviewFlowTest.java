/*
 * Tests the screens shown while the app is in review mode. setUp starts the sample API and sets
 * the review flag before any screen is created. The flow runs from search to analyze, whose
 * typewriter messages end by opening the dashboard. From the dashboard, the cards open the story,
 * highlight, feed and list screens, and the settings lead to the policy page. Later tests check
 * that the analyze screen reaches the dashboard even when its photo fails to load. They also check
 * that it opens nothing once left, and that the search screen's timer thread ends with it. Started
 * activities are read from each screen's shadow queue, one intent per click.
 */
package profile.analyze.privateaccount.inanalyze.review;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import apistandin.ApiStandIn;
import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.activities.ActivityFeed;
import profile.analyze.privateaccount.inanalyze.activities.ActivityFollowers;
import profile.analyze.privateaccount.inanalyze.activities.ActivityFollowings;
import profile.analyze.privateaccount.inanalyze.activities.ActivityHighlightList;
import profile.analyze.privateaccount.inanalyze.activities.ActivityProfilePhoto;
import profile.analyze.privateaccount.inanalyze.activities.ActivityStories;
import profile.analyze.privateaccount.inanalyze.activities.PublicAccount;
import profile.analyze.privateaccount.inanalyze.activities.TimedWork;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class ReviewFlowTest {

    private ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        api = PublicAccount.serve();
        // The flag is set before any screen is built, so screens that read it while being created
        // already see review mode.
        Prefs.putBoolean(AppData.inReview, true);
    }

    @After
    public void tearDown() {
        System.clearProperty("api.base.url");
        api.stop();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Builds the screen with no intent and drives it through setup, so the screen is created,
        // started and resumed before it is returned.
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void searchRefusesPrivateAccountsAndOpensAnalyzeForPublicOnes() {
        ActivitySearchRew search = open(ActivitySearchRew.class);
        // In review mode the search screen hides its bottom text.
        assertEquals(View.GONE, search.findViewById(R.id.bottomText).getVisibility());
        EditText field = search.findViewById(R.id.usernameText);

        field.setText("quiet.harbor");
        search.findViewById(R.id.selectUserButton).performClick();
        // The check on the private account's username is asynchronous, so the wait ends on the
        // first toast.
        PublicAccount.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This account is private. Please try another account!", ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs.getBoolean(UserData.isPrivate));
        // A private account starts no screen and leaves the search screen open for another try.
        assertNull(shadowOf(search).getNextStartedActivity());

        field.setText("sunny.trails");
        search.findViewById(R.id.selectUserButton).performClick();
        // The same search screen is reused; a public account opens analyze and stores its
        // username.
        PublicAccount.next(search, ActivityAnalyzeRew.class);
        assertEquals("sunny.trails", Prefs.getString(UserData.username));
    }

    @Test
    public void analyzeTypesItsMessagesThenOpensTheDashboard() {
        ActivityAnalyzeRew analyze = open(ActivityAnalyzeRew.class);
        List<String> shown = new ArrayList<>();
        ((TextView) analyze.findViewById(R.id.typeWriterView)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });

        // The photo loads, then about 19 s of typing.
        Intent[] next = new Intent[1];
        PublicAccount.settle(1000, () -> (next[0] = shadowOf(analyze).getNextStartedActivity()) != null);

        assertEquals(ActivityDashboardRew.class.getName(), next[0].getComponent().getClassName());
        assertEquals("from analyze", next[0].getStringExtra("come"));
        // Matching the whole string shows that the message was typed out completely with the
        // account's follower figure.
        assertTrue(shown.contains("12.8" + analyze.getString(R.string.bin) + " " + analyze.getString(R.string.kisi) + " "
                + analyze.getString(R.string.takipci_hareketleri, "@sunny.trails")));
        assertTrue(shown.contains(analyze.getString(R.string.gonderi_bulundu, "9") + "\n"
                + analyze.getString(R.string.icerik_detaylari)));
    }

    @Test
    public void dashboardHidesTheEstimatesAndItsCardsOpenTheirScreensFromTheApi() {
        ActivityDashboardRew dashboard = open(ActivityDashboardRew.class);
        // These cards stay hidden in review mode.
        for (int card : new int[]{R.id.goCloseFriends, R.id.goLastSeen, R.id.goActivities, R.id.goAbout, R.id.goChangeProfile}) {
            assertEquals(View.GONE, dashboard.findViewById(card).getVisibility());
        }
        assertEquals("@sunny.trails", ((TextView) dashboard.findViewById(R.id.usernameText)).getText().toString());

        dashboard.findViewById(R.id.goStories).performClick();
        Intent stories = PublicAccount.next(dashboard, ActivityStories.class);
        assertEquals(Arrays.asList("0", "1"), stories.getStringArrayListExtra("storyType"));
        dashboard.findViewById(R.id.goHighlightList).performClick();
        assertEquals(2, PublicAccount.next(dashboard, ActivityHighlightList.class)
                .getStringArrayListExtra("highlightTitle").size());
        Object[][] cards = {{R.id.goFeed, ActivityFeed.class}, {R.id.goFollowers, ActivityFollowers.class},
                {R.id.goFollowings, ActivityFollowings.class}, {R.id.goProfilePhoto, ActivityProfilePhoto.class}};
        List<Intent> opened = new ArrayList<>();
        // Each click is followed by reading its intent, so the next click's intent is the first
        // one in the queue.
        for (Object[] card : cards) {
            dashboard.findViewById((Integer) card[0]).performClick();
            opened.add(PublicAccount.next(dashboard, (Class<?>) card[1]));
        }

        // In review the lists come without the upsell.
        ActivityFollowers followers = PublicAccount.open(ActivityFollowers.class, opened.get(1));
        PublicAccount.until(() -> PublicAccount.count(followers) == 8);
        assertEquals(8, PublicAccount.count(followers));
        // The check passes when these views are either gone or invisible.
        for (int upsell : new int[]{R.id.goPremium, R.id.infoLyt, R.id.selectUserButton}) {
            assertTrue(followers.findViewById(upsell).getVisibility() != View.VISIBLE);
        }
    }

    @Test
    public void settingsPrivacyRowOpensThePolicyAndBackClosesIt() {
        ActivityDashboardRew dashboard = open(ActivityDashboardRew.class);
        dashboard.findViewById(R.id.settings).performClick();
        ActivitySettings settings = PublicAccount.open(ActivitySettings.class,
                PublicAccount.next(dashboard, ActivitySettings.class));

        settings.findViewById(R.id.privacy_profile).performClick();
        ActivityPolicy policy = PublicAccount.open(ActivityPolicy.class,
                PublicAccount.next(settings, ActivityPolicy.class));
        // The policy page loads exactly the URL constant that the policy screen declares.
        assertEquals(ActivityPolicy.POLICY_URL, shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());

        policy.findViewById(R.id.back_button).performClick();
        assertTrue(policy.isFinishing());
        settings.findViewById(R.id.back_button).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void analyzeTypesItsMessagesEvenWhenThePhotoFailsToLoad() {
        // The stored photo path points nowhere, so the photo fails to load.
        Prefs.putString(UserData.profilePicUrl, "/no/such/photo.png");
        ActivityAnalyzeRew analyze = open(ActivityAnalyzeRew.class);

        Intent[] next = new Intent[1];
        // Reaching the dashboard shows that the typing does not depend on the photo loading.
        PublicAccount.settle(1000, () -> (next[0] = shadowOf(analyze).getNextStartedActivity()) != null);

        assertEquals(ActivityDashboardRew.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void analyzeLeftWhileTypingOpensNothing() {
        ActivityController<ActivityAnalyzeRew> analyze = Robolectric.buildActivity(ActivityAnalyzeRew.class).setup();
        TextView typed = analyze.get().findViewById(R.id.typeWriterView);
        // The wait ends once typing has begun, so the screen is destroyed partway through its
        // messages.
        PublicAccount.settle(1000, () -> typed.getText().length() > 0);

        analyze.pause().stop().destroy();
        // Sixty seconds is far beyond the roughly 19 s of typing, so any delayed step still posted
        // would run here; none of them may open the dashboard.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));

        assertNull(shadowOf(analyze.get()).getNextStartedActivity());
    }

    @Test
    public void leavingSearchStopsItsShineTimer() throws Exception {
        // The snapshot is taken before the search screen exists, so only the threads it starts are
        // checked.
        Set<Thread> before = TimedWork.threads();
        TimedWork.assertEndsWith(Robolectric.buildActivity(ActivitySearchRew.class).setup(), before);
    }
}
