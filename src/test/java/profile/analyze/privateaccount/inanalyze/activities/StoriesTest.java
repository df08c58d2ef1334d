/*
 * Robolectric tests of the public stories grid and the story viewer. One path runs from the
 * dashboard card against ApiStandIn's sample data. Another builds the grid directly from four
 * parallel, equal-length string lists in the intent, with counts from Prefs deciding the locked
 * close-friends entries. Further tests cover the viewer-count and date-ago calculations, the
 * not-found dialogs for an account with nothing posted, and that closing the viewer stops its
 * timer thread.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.columns;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.count;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.pressHidesTheControls;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.row;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.text;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Set;

import apistandin.ApiStandIn;
import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    private ApiStandIn api;

    @After
    public void tearDown() {
        // Only some tests start a server, so api may still be null here.
        if (api != null) {
            api.stop();
        }
        System.clearProperty("api.base.url");
    }

    @Test
    public void cardShowsTheStoriesAndTheViewerPlaysOneUntilItsBarIsFull() throws Exception {
        api = PublicAccount.serve();
        ActivityStories stories = PublicAccount.fromCard(R.id.goStories, ActivityStories.class);

        assertEquals(stories.getString(R.string.stories_title, "@sunny.trails"), text(stories, R.id.storiesTitle));
        // The sample account's two stories fill two columns. The first is 1h old with its type
        // icon hidden; the second is 40m old and shows it.
        assertEquals(2, count(stories));
        assertEquals(2, columns(stories));
        View photo = row(stories, 0);
        assertEquals("1h ago", text(photo, R.id.ago_text));
        assertEquals(View.GONE, photo.findViewById(R.id.typeImage).getVisibility());
        assertEquals("40m ago", text(row(stories, 1), R.id.ago_text));
        assertEquals(View.VISIBLE, row(stories, 1).findViewById(R.id.typeImage).getVisibility());

        photo.findViewById(R.id.story_image).performClick();
        Intent open = PublicAccount.next(stories, ActivityStoryViewer.class);
        // The viewer receives the server's base URL with the sample media path appended.
        assertEquals(api.url() + "media/story1.png", open.getStringExtra("itemList"));
        ActivityStoryViewer viewer = PublicAccount.open(ActivityStoryViewer.class, open);

        assertFalse(viewer.isFinishing());
        assertEquals("@sunny.trails", text(viewer, R.id.username));
        assertEquals("1h ago", text(viewer, R.id.timeAgo));
        // Both the dot and the asterisk are escaped, so the pattern matches that text literally.
        assertTrue(text(viewer, R.id.viewerCounts), text(viewer, R.id.viewerCounts).matches("6\\.\\*K accounts"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.videoView).getVisibility());
        // Pressing the image hides the download and numbers controls until release.
        pressHidesTheControls(viewer, R.id.image, R.id.download_full, R.id.storyBottomNumbers);
        // For a free user, the list button leads to a paywall.
        viewer.findViewById(R.id.showListButton).performClick();
        PublicAccount.assertPaywall(viewer);

        // Once the image is shown the bar runs for 3.5 s, then the viewer closes.
        PublicAccount.until(viewer::isFinishing);
        assertTrue(viewer.isFinishing());
    }

    private static Intent stories(int n) {
        // Builds one entry per story in each of the four lists the grid reads. Every type is "0",
        // and every date is epoch seconds one minute ago, written as a string.
        ArrayList<String> thumbnails = new ArrayList<>(), urls = new ArrayList<>(), types = new ArrayList<>(), dates = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            thumbnails.add("thumb" + i);
            urls.add("story" + i);
            types.add("0");
            dates.add(String.valueOf(System.currentTimeMillis() / 1000 - 60));
        }
        return new Intent().putStringArrayListExtra("thumbnailUrls", thumbnails).putStringArrayListExtra("storyUrls", urls)
                .putStringArrayListExtra("storyType", types).putStringArrayListExtra("createDate", dates);
    }

    private static ActivityStories grid(int n) {
        return Robolectric.buildActivity(ActivityStories.class, stories(n)).setup().get();
    }

    @Test
    public void gridHasTwoColumnsUnderFourStoriesAndThreeWithLockedCloseFriendsEntriesFromFour() {
        // These counts feed the close-friends estimate that decides how many locked entries the
        // grid adds.
        Prefs.putString(UserData.username, "alice");
        Prefs.putInt(UserData.followerCount, 400);
        Prefs.putInt(UserData.followingCount, 300);

        ActivityStories three = grid(3);
        // Three stories stay in two columns, with no locked entries.
        assertEquals(2, columns(three));
        assertEquals(3, count(three));

        ActivityStories four = grid(4);
        assertEquals(3, columns(four));
        // 300 mutual follows make 17 close friends: one or two locked entries are added.
        assertTrue(String.valueOf(count(four)), count(four) == 5 || count(four) == 6);
        // Position 4 is the first locked entry after the four stories. It shows the close bar
        // instead of the age bar.
        View locked = row(four, 4);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.close_bar).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.ago_bar).getVisibility());
        assertEquals(View.VISIBLE, row(four, 3).findViewById(R.id.ago_bar).getVisibility());
        locked.findViewById(R.id.story_image).performClick();
        PublicAccount.assertPaywall(four);
        row(four, 0).findViewById(R.id.story_image).performClick();
        // A real story passes its own URL to the viewer as itemList.
        assertEquals("story0", shadowOf(four).getNextStartedActivity().getStringExtra("itemList"));

        Prefs.putBoolean(AppData.isPremium, true);
        // With premium set, the four stories show alone, with no locked entries and no go-premium
        // button.
        ActivityStories premium = grid(4);
        assertEquals(4, count(premium));
        assertEquals(View.GONE, premium.findViewById(R.id.goPremium).getVisibility());
    }

    @Test
    public void aLockedEntrysHolderRecycledForAStoryShowsNoLockedImage() {
        Prefs.putString(UserData.username, "alice");
        Prefs.putInt(UserData.followerCount, 400);
        Prefs.putInt(UserData.followingCount, 300);
        ActivityStories four = grid(4);
        // Scrolling fast, the list binds the locked entry's holder to a story before its image shows.
        ImageView image = PublicAccount.bindTo(row(four, 4), 0).findViewById(R.id.story_image);
        // After 2 s the rebound holder must show the placeholder, not an image loaded for the
        // locked entry.
        PrivateAccount.idle(2000);
        assertEquals(R.drawable.icon_place_holder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void viewerCountFollowsTheFollowerAndPostTiers() {
        // No followers and no posts give "0".
        assertEquals("0", ActivityStoryViewer.calculateResult(0, 0));
        // 10M followers: 0.40 of them, 0.9 of that under 51 posts; seven digits get no extra.
        assertEquals("3600000", ActivityStoryViewer.calculateResult(10_000_000, 10));
        // The added part is random, so each case is drawn 40 times and every result must fall in
        // its range.
        for (int i = 0; i < 40; i++) {
            // 40 followers: 40 * 0.75 * 0.9 = 27, plus 0 to 5.
            assertBetween(27, 32, ActivityStoryViewer.calculateResult(40, 50));
            // 51 followers are in the next tier: 51 * 0.70 * 0.93 = 33.2, plus 0 to 5.
            assertBetween(33, 38, ActivityStoryViewer.calculateResult(51, 100));
            // 1000 followers, 300 posts: 1000 * 0.63 * 1.05 = 661.5, rounded 662, plus 20 to 50.
            assertBetween(682, 712, ActivityStoryViewer.calculateResult(1000, 300));
            // 12840 followers, 9 posts: 6124.7 rounds to 6125, plus 100 to 501.
            assertBetween(6225, 6626, ActivityStoryViewer.calculateResult(12840, 9));
            // 2M followers: 0.40 * 0.97 (101 to 200 posts) = 776000, plus 5004 to 10004.
            assertBetween(781004, 786004, ActivityStoryViewer.calculateResult(2_000_000, 150));
        }
    }

    private static void assertBetween(int low, int high, String value) {
        // The result is a string of digits; a non-number fails here with NumberFormatException.
        int v = Integer.parseInt(value);
        assertTrue(low + " <= " + v + " <= " + high, v >= low && v <= high);
    }

    @Test
    public void dateAgoUsesTheLargestWholeUnit() {
        long now = System.currentTimeMillis() / 1000;
        // Units round down: 90 s gives 1m, and 2 h 100 s gives 2h. A leading space is accepted, 20
        // days give 2w, and a time 500 s ahead gives 0s.
        assertEquals("30s", Tools.getDateAgo(String.valueOf(now - 30)));
        assertEquals("1m", Tools.getDateAgo(String.valueOf(now - 90)));
        assertEquals("2h", Tools.getDateAgo(String.valueOf(now - 2 * 3600 - 100)));
        assertEquals("3d", Tools.getDateAgo(" " + (now - 3 * 86400 - 100)));
        assertEquals("2w", Tools.getDateAgo(String.valueOf(now - 20 * 86400)));
        assertEquals("0s", Tools.getDateAgo(String.valueOf(now + 500)));
    }

    @Test
    public void anAccountWithNothingPostedGetsTheNotFoundDialogs() throws Exception {
        Path data = Files.createTempFile("accounts", ".json");
        // The data file holds one public account with only an id, a username and the private flag.
        Files.write(data, "{\"accounts\":[{\"id\":\"1\",\"username\":\"new.here\",\"is_private\":false}]}".getBytes());
        api = ApiStandIn.start(0, data);
        System.setProperty("api.base.url", api.url());
        Prefs.putString(UserData.username, "new.here");
        // Marks the profile as just chosen, so no prompt comes before the card.
        Prefs.putBoolean(AppData.newProfile, true);
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();

        int[][] cards = {{R.id.goStories, R.string.story_not_found}, {R.id.goHighlightList, R.string.highlight_not_found},
                {R.id.goFeed, R.string.post_not_found}};
        for (int[] card : cards) {
            // The previous dialog is kept so the wait ends only once a new dialog with a title is
            // shown.
            Dialog before = ShadowDialog.getLatestDialog();
            dashboard.findViewById(card[0]).performClick();
            PublicAccount.until(() -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().findViewById(R.id.titleText) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(dashboard.getString(card[1]), text(dialog.getWindow().getDecorView(), R.id.titleText));
            assertTrue(text(dialog.getWindow().getDecorView(), R.id.warning).contains("@new.here"));
            // Closes the dialog before the next card is tried.
            dialog.findViewById(R.id.button_layout).performClick();
        }
        // None of the three cards started a screen.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void closingTheViewerStopsItsShineTimer() throws Exception {
        Set<Thread> before = TimedWork.threads();
        // The file does not exist, so nothing loads, yet closing the viewer must still end its
        // timer.
        Intent open = new Intent().putExtra("itemList", "/no/such/story.png").putExtra("typeList", "image");
        TimedWork.assertEndsWith(Robolectric.buildActivity(ActivityStoryViewer.class, open).setup(), before);
    }
}
