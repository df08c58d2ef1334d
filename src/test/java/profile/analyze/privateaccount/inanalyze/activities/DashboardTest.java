/*
 * Tests the dashboard against a MockWebServer whose address reaches the app through the
 * api.base.url system property. It covers the profile fields and the bio-link and channel dialogs,
 * and checks that every card starts the right screen with the fetched stories or highlights. It
 * also covers private profiles that open screens without fetching, a retry after a failed fetch,
 * the first-visit notification prompt, the paywall on later visits, and count shortening. setUp
 * stores one profile and marks it new so that no prompt gets in the way; tearDown clears the
 * property and stops the server.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.modal.BioLinkModal;
import profile.analyze.privateaccount.inanalyze.modal.PinnedChannelModal;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Holds one image item, whose URL sits under image_versions, and one video item, whose URL
     * sits under video_versions. eachCardOpensItsScreen expects them as the URLs [img1, vid2] with
     * the types ["0", "1"], so an image maps to "0" and a video to "1".
     */
    private static final String STORIES = "{\"data\":{\"items\":["
            + "{\"taken_at\":1700000000,\"thumbnail_url\":\"t1\",\"is_video\":false,\"image_versions\":{\"items\":[{\"url\":\"img1\"}]}},"
            + "{\"taken_at\":1700000100,\"thumbnail_url\":\"t2\",\"is_video\":true,\"video_versions\":[{\"url\":\"vid2\"}]}]}}";
    /**
     * A single highlight whose title and cover URL come back as the highlight screen's intent
     * extras.
     */
    private static final String HIGHLIGHTS = "{\"data\":{\"count\":1,\"items\":[{\"id\":\"h1\",\"title\":\"Trips\","
            + "\"media_count\":3,\"highlight_reel_type\":\"DEFAULT\",\"cover_media\":{\"cropped_image_version\":{\"url\":\"c1\"}}}]}}";

    /**
     * A new server is started for each test, so queued answers and recorded requests never carry
     * over.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The property is set before any screen is built, so every API call in the test goes to
        // this server. The recorded paths asserted later confirm it.
        System.setProperty("api.base.url", server.url("/").toString());
        Prefs.putString(UserData.username, "alice");
        Prefs.putString(UserData.fullName, "Alice Smith");
        Prefs.putString(UserData.biography, "Hello there");
        Prefs.putInt(UserData.mediaCount, 7);
        // These counts come out as "1.2K" and "2.5M" in showsTheStoredProfileAndItsLinks.
        Prefs.putInt(UserData.followerCount, 1234);
        Prefs.putInt(UserData.followingCount, 2500000);
        // A profile just chosen: the dashboard shows no prompt, unless a test clears this.
        Prefs.putBoolean(AppData.newProfile, true);
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared so that later tests don't send requests to a server that has
        // been shut down.
        System.clearProperty("api.base.url");
        server.shutdown();
    }

    /**
     * setup() takes the activity through create, start and resume, so any prompt or paywall the
     * dashboard starts has already been started when this returns.
     */
    private ActivityDashboard open() {
        return Robolectric.buildActivity(ActivityDashboard.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks a view, then runs the main looper (and waits for API answers) until a screen is started. */
    private static Intent clickUntilStarted(Activity activity, int id) throws InterruptedException {
        // Each round sleeps 5 ms of real time so the network threads can answer, then advances the
        // main looper by 100 ms to run what they posted. After 300 rounds, about 1.5 s real and 30
        // s looper time, it gives up and returns null. getNextStartedActivity consumes the intent
        // it returns.
        activity.findViewById(id).performClick();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Opens the list dialog from the given row and returns the rows' first text views' texts. */
    private static String[] dialogRows(Activity activity, int row, int textId) {
        activity.findViewById(row).performClick();
        // Idling the looper lets the dialog show before the latest one is fetched.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the rows currently laid out as children of the list are read.
        RecyclerView list = dialog.findViewById(R.id.bioLinksRecyclerView);
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getChildAt(i).findViewById(textId)).getText().toString();
        }
        // The OK button must close the dialog; the assert that follows checks it.
        dialog.findViewById(R.id.goOkButton).performClick();
        assertFalse(dialog.isShowing());
        return rows;
    }

    @Test
    public void showsTheStoredProfileAndItsLinks() {
        Prefs.putString(UserData.externalUrl, "https://alice.example");
        // The count of 2 makes the more button appear. The second link has an empty title.
        Prefs.putInt(UserData.bioLinkCounts, 2);
        Prefs.putString(UserData.bioLinkJson, new Gson().toJson(Arrays.asList(
                new BioLinkModal("Shop", "https://shop.example"), new BioLinkModal("", "https://www.blog.example/a"))));

        ActivityDashboard activity = open();

        assertEquals("Alice Smith", text(activity, R.id.nameText));
        assertEquals("@alice", text(activity, R.id.usernameText));
        assertEquals("Hello there", text(activity, R.id.bioText));
        assertEquals("7", text(activity, R.id.postCount));
        assertEquals("1.2K", text(activity, R.id.followersCount));
        assertEquals("2.5M", text(activity, R.id.followingCount));
        assertEquals("https://alice.example", text(activity, R.id.link_text));
        // Without public channels the channel row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.groupView).getVisibility());
        // newProfile keeps the dashboard from starting a prompt or paywall.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Shop :", "Blog.example :"),
                Arrays.asList(dialogRows(activity, R.id.link_more, R.id.bioLinkTitle)));
    }

    @Test
    public void showsThePinnedChannelAndTheChannelsDialog() {
        Prefs.putBoolean(UserData.hasPublicChannels, true);
        Prefs.putString(UserData.title, "Alice club");
        Prefs.putString(UserData.subtitle, "120 members");
        Prefs.putInt(UserData.pinnedChannelsCounts, 2);
        Prefs.putString(UserData.pinnedChannelsJson, new Gson().toJson(Arrays.asList(
                new PinnedChannelModal("Alice club", "120 members", 120, ""),
                new PinnedChannelModal("Trips", "8 members", 8, ""))));

        ActivityDashboard activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.groupView).getVisibility());
        // The title and subtitle are joined by a bullet with a space on each side.
        assertEquals("Alice club \u2022 120 members", text(activity, R.id.groupText));
        assertEquals(Arrays.asList("Alice club", "Trips"),
                Arrays.asList(dialogRows(activity, R.id.groupMore, R.id.groupTitle)));
    }

    @Test
    public void linkRowFallsBackToTheBioEmailAndHidesWithNeither() {
        // There is no external URL, so the bio email fills the link row. Counts of 1 leave nothing
        // to list in a dialog, so both more buttons are hidden.
        Prefs.putString(UserData.biographyEmail, "alice@mail.example");
        Prefs.putInt(UserData.bioLinkCounts, 1);
        Prefs.putInt(UserData.pinnedChannelsCounts, 1);
        ActivityDashboard withEmail = open();
        assertEquals("alice@mail.example", text(withEmail, R.id.link_text));
        assertEquals(View.GONE, withEmail.findViewById(R.id.link_more).getVisibility());
        assertEquals(View.GONE, withEmail.findViewById(R.id.groupMore).getVisibility());

        Prefs.putString(UserData.biographyEmail, "");
        // With neither a URL nor an email, the whole link row is hidden.
        assertEquals(View.GONE, open().findViewById(R.id.link_information).getVisibility());
    }

    @Test
    public void eachCardOpensItsScreen() throws Exception {
        // MockWebServer answers requests in arrival order, so the stories card must be clicked
        // before the highlights card.
        server.enqueue(new MockResponse().setBody(STORIES));
        server.enqueue(new MockResponse().setBody(HIGHLIGHTS));
        ActivityDashboard activity = open();

        Intent stories = clickUntilStarted(activity, R.id.goStories);
        assertEquals(ActivityStories.class.getName(), stories.getComponent().getClassName());
        assertEquals(Arrays.asList("img1", "vid2"), stories.getStringArrayListExtra("storyUrls"));
        assertEquals(Arrays.asList("0", "1"), stories.getStringArrayListExtra("storyType"));
        Intent highlights = clickUntilStarted(activity, R.id.goHighlightList);
        assertEquals(ActivityHighlightList.class.getName(), highlights.getComponent().getClassName());
        assertEquals(Arrays.asList("Trips"), highlights.getStringArrayListExtra("highlightTitle"));
        assertEquals(Arrays.asList("c1"), highlights.getStringArrayListExtra("highlightCoverImage"));
        // The first recorded request is the stories fetch, keyed by the stored username.
        assertEquals("/v1/stories?username_or_id_or_url=alice", server.takeRequest().getPath());

        // Each card's view id and the screen it must start. Change profile comes last because it
        // clears the stored profile, which the asserts after the loop check.
        Object[][] cards = {
                {R.id.goFeed, ActivityFeed.class}, {R.id.goFollowers, ActivityFollowers.class},
                {R.id.goFollowings, ActivityFollowings.class}, {R.id.goProfilePhoto, ActivityProfilePhoto.class},
                {R.id.goLastSeen, ActivityLastSeen.class}, {R.id.goActivities, ActivityLastActivities.class},
                {R.id.goCloseFriends, ActivityCloseFriends.class}, {R.id.goAbout, ActivityAbout.class},
                {R.id.goChangeProfile, ActivitySearch.class}};
        for (Object[] card : cards) {
            // Each call consumes its started intent, so every iteration sees only the screen its
            // own click opened.
            Intent next = clickUntilStarted(activity, (Integer) card[0]);
            assertEquals(((Class<?>) card[1]).getName(), next.getComponent().getClassName());
        }
        // Change profile forgot the stored profile and marked the next dashboard as a new profile's.
        assertEquals("", Prefs.getString(UserData.username));
        assertTrue(Prefs.getBoolean(AppData.newProfile, false));
    }

    @Test
    public void privateProfileCardsOpenThePrivateScreensWithoutFetching() throws Exception {
        // A private profile sends the five content cards to their private screens.
        Prefs.putBoolean(UserData.isPrivate, true);
        ActivityDashboard activity = open();

        assertEquals(ActivityPrivateStories.class.getName(),
                clickUntilStarted(activity, R.id.goStories).getComponent().getClassName());
        assertEquals(ActivityPrivateHighlightList.class.getName(),
                clickUntilStarted(activity, R.id.goHighlightList).getComponent().getClassName());
        assertEquals(ActivityPrivateFeed.class.getName(),
                clickUntilStarted(activity, R.id.goFeed).getComponent().getClassName());
        assertEquals(ActivityPrivateFollowers.class.getName(),
                clickUntilStarted(activity, R.id.goFollowers).getComponent().getClassName());
        assertEquals(ActivityPrivateFollowings.class.getName(),
                clickUntilStarted(activity, R.id.goFollowings).getComponent().getClassName());
        // Zero recorded requests shows that none of the five cards fetched anything.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aFailedFetchRetriesTheSameRequest() throws Exception {
        // The first answer fails with 500 and the second carries the highlights, so the screen can
        // only open after a second request.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(HIGHLIGHTS));
        ActivityDashboard activity = open();

        Intent next = clickUntilStarted(activity, R.id.goHighlightList);

        assertEquals(ActivityHighlightList.class.getName(), next.getComponent().getClassName());
        // Both recorded requests went to the highlights endpoint, so the retry repeated the same
        // call.
        assertTrue(server.takeRequest().getPath().startsWith("/v1/highlights"));
        assertTrue(server.takeRequest().getPath().startsWith("/v1/highlights"));
    }

    @Test
    public void firstVisitAsksForNotifications() {
        // Clearing newProfile lets the first-visit prompt show; isFirstNotification is left unset.
        Prefs.putBoolean(AppData.newProfile, false);
        ActivityDashboard activity = open();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The prompt names the profile as "@" plus the stored username.
        assertEquals(activity.getString(R.string.notification_description, "@alice"), text(dialog, R.id.desc));
        // While the prompt is up, no paywall is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.allow_permission).performClick();
        assertFalse(dialog.isShowing());
        // Allowing closes the dialog, requests POST_NOTIFICATIONS and records isFirstNotification
        // as false, so the prompt is not shown again.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Prefs.getBoolean(AppData.isFirstNotification, true));
    }

    @Test
    public void laterVisitsShowAPaywallToNonPremiumUsers() {
        Prefs.putBoolean(AppData.newProfile, false);
        // With the notification prompt already handled, a later visit goes to the paywall.
        Prefs.putBoolean(AppData.isFirstNotification, false);
        String paywall = shadowOf(open()).getNextStartedActivity().getComponent().getClassName();
        // Either paywall screen is accepted, because the test does not fix which one is chosen.
        assertTrue(paywall.equals(ActivityPaywallOne.class.getName()) || paywall.equals(ActivityPaywallTwo.class.getName()));

        // The first dashboard after a profile change skips the prompt once.
        Prefs.putBoolean(AppData.newProfile, true);
        assertNull(shadowOf(open()).getNextStartedActivity());
        // The second opening starts a paywall again, which shows the first opening consumed the
        // newProfile flag.
        assertTrue(shadowOf(open()).getNextStartedActivity() != null);

        Prefs.putBoolean(AppData.isPremium, true);
        // Premium users never get the paywall.
        assertNull(shadowOf(open()).getNextStartedActivity());
    }

    @Test
    public void countsAreShortenedToOneDecimal() {
        // 1299 becomes 1.299 thousands and is cut to one decimal, giving "1.2K" rather than 1.3.
        // 999999 gives "999.9K" rather than 1000K. A whole 1000 drops the ".0" to give "1K".
        // 3000000000, beyond int range, still gives "3B". Text that is not a number comes back
        // unchanged.
        assertEquals("999", Tools.prettyCount("999"));
        assertEquals("1K", Tools.prettyCount("1000"));
        assertEquals("1.2K", Tools.prettyCount("1299"));
        assertEquals("999.9K", Tools.prettyCount("999999"));
        assertEquals("2.5M", Tools.prettyCount("2500000"));
        assertEquals("3B", Tools.prettyCount("3000000000"));
        assertEquals("n/a", Tools.prettyCount("n/a"));

        Context context = RuntimeEnvironment.getApplication();
        // formatNumber takes its suffixes from localized strings. Integer.MAX_VALUE, 2147483647,
        // is shown in millions as 2147.4, cut rather than rounded to 2147.5.
        String k = context.getString(R.string.bin);
        String m = context.getString(R.string.milyon);
        assertEquals("999", Tools.formatNumber(context, 999));
        assertEquals("1.5" + k, Tools.formatNumber(context, 1500));
        assertEquals("2147.4" + m, Tools.formatNumber(context, Integer.MAX_VALUE));
    }
}
