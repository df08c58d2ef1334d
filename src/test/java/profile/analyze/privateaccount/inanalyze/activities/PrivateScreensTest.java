/*
 * Robolectric tests of the five private-account screens, each run on the profile that
 * PrivateAccount.store() writes before every test. They check the entries the screens generate
 * from the stored follower, following and post counts, which the screens save in Prefs as JSON
 * string arrays that stored() reads back. They also check which controls free, premium and buyer
 * users see, and that saved entries survive reopening until their timestamps are a day old. The
 * remaining checks cover the Tools estimates and that no timer thread outlives a closed screen.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.assertPaywallOpened;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.list;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.open;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.openFromCard;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.row;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class PrivateScreensTest {

    @Before
    public void setUp() {
        // Runs before each test so every screen starts from the same counts. Tests that need other
        // values overwrite them after this.
        PrivateAccount.store();
    }

    private static List<String> stored(String key) {
        // Reads a Prefs entry saved as a JSON array of strings. A missing key falls back to "[]",
        // which gives an empty list instead of a parse failure.
        return Arrays.asList(new Gson().fromJson(Prefs.getString(key, "[]"), String[].class));
    }

    private static int rows(Activity activity) {
        // Counts what the adapter holds, including rows not laid out on screen.
        return list(activity).getAdapter().getItemCount();
    }

    @Test
    public void privateCardsShowEntriesBuiltFromTheStoredCountsBehindThePaywall() {
        ActivityPrivateStories stories = openFromCard(R.id.goStories, ActivityPrivateStories.class);
        // 842 followers, 511 followings, 64 posts: 6 active stories and 27 close friends, so 1 to 3 close-friends stories.
        List<String> kinds = stored("saved_story_urls");
        assertEquals(6, Collections.frequency(kinds, "private"));
        int close = Collections.frequency(kinds, "close");
        assertTrue(close >= 1 && close <= 3);
        // Each stored story kind becomes one row, so the rows are the 6 active stories plus
        // however many close-friends ones were drawn.
        assertEquals(6 + close, rows(stories));
        for (String thumbnail : stored("saved_thumbnail_urls")) {
            // Each saved thumbnail is a drawable resource id written as a string. Its resource
            // entry name shows that it is one of the story drawables.
            assertTrue(stories.getResources().getResourceEntryName(Integer.parseInt(thumbnail)).startsWith("story"));
        }
        // With no premium flag, the locked overlay shows and the waiting layout stays hidden.
        assertEquals(View.VISIBLE, stories.findViewById(R.id.privatePremiumLayout).getVisibility());
        assertEquals(View.GONE, stories.findViewById(R.id.layout_waiting).getVisibility());
        // For a free user, both the analyze button and a tapped story lead to a paywall.
        stories.findViewById(R.id.selectUserButton).performClick();
        assertPaywallOpened(stories);
        row(stories, 0).findViewById(R.id.story_image).performClick();
        assertPaywallOpened(stories);

        // Each remaining card opens its own screen. These row counts are the ones this profile's
        // 842, 511 and 64 produce.
        assertEquals(5, rows(openFromCard(R.id.goHighlightList, ActivityPrivateHighlightList.class)));
        // Of 37 placeholder posts, an account with 37 or more posts gets 24.
        assertEquals(24, rows(openFromCard(R.id.goFeed, ActivityPrivateFeed.class)));
        assertEquals(20, rows(openFromCard(R.id.goFollowers, ActivityPrivateFollowers.class)));
        ActivityPrivateFollowings followings = openFromCard(R.id.goFollowings, ActivityPrivateFollowings.class);
        assertEquals(20, rows(followings));
        // The title is the string resource formatted with the username prefixed by "@".
        assertEquals(followings.getString(R.string.followings_title, "@quiet.harbor"),
                ((TextView) followings.findViewById(R.id.storiesTitle)).getText().toString());
    }

    private static int image(View row) {
        // Reads which drawable resource the row's image was last set from, through the Robolectric
        // drawable shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.hikaye_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRecycledFeedRowShowsOnlyTheImageOfItsLastRow() {
        ActivityPrivateFeed feed = open(ActivityPrivateFeed.class);
        // This is the image row 2 settles on after the screen's timed steps, and the recycled
        // holder must end on it.
        int third = image(row(feed, 2));
        // Scrolling fast, the list binds the first row's holder to the second row, then to the third, before images show.
        View row = PublicAccount.bindTo(PublicAccount.bindTo(row(feed, 0), 1), 2);
        // 400 steps of 5 ms cover 2 s. At every step the holder may show only the placeholder or
        // the third row's image, never a late image of the first or second row.
        for (int i = 0; i < 400; i++) {
            PrivateAccount.idle(5);
            assertTrue(image(row) == R.drawable.icon_place_holder || image(row) == third);
        }
        assertEquals(third, image(row));
    }

    @Test
    public void premiumUsersWaitForTheDataAndOnlyNonBuyersGetTheRocket() {
        // Premium is set before the card is tapped, so the screen opens in its waiting state.
        Prefs.putBoolean(AppData.isPremium, true);
        ActivityPrivateFollowers followers = openFromCard(R.id.goFollowers, ActivityPrivateFollowers.class);

        // Premium hides both the locked overlay and the go-premium button, and shows the waiting
        // layout, whose text names the account with "@".
        assertEquals(View.GONE, followers.findViewById(R.id.privatePremiumLayout).getVisibility());
        assertEquals(View.GONE, followers.findViewById(R.id.goPremium).getVisibility());
        assertEquals(View.VISIBLE, followers.findViewById(R.id.layout_waiting).getVisibility());
        assertEquals(followers.getString(R.string.waiting_description, "@quiet.harbor"),
                ((TextView) followers.findViewById(R.id.waitingDescription)).getText().toString());
        // While the premium user waits, the rocket button still opens the rocket paywall, because
        // isBuyer is not set yet.
        followers.findViewById(R.id.goRocket).performClick();
        assertEquals(ActivityPaywallRocket.class.getName(),
                shadowOf(followers).getNextStartedActivity().getComponent().getClassName());

        Prefs.putBoolean(AppData.isBuyer, true);
        // Once isBuyer is set, the rocket button is INVISIBLE. Unlike GONE, INVISIBLE keeps the
        // button's space in the layout.
        assertEquals(View.INVISIBLE, open(ActivityPrivateHighlightList.class).findViewById(R.id.goRocket).getVisibility());
    }

    @Test
    public void entriesAreKeptOnReopeningUntilADayHasPassed() {
        // The first openings generate and save entries, and their lists are kept to compare after
        // reopening.
        open(ActivityPrivateStories.class);
        List<String> stories = stored("saved_thumbnail_urls");
        open(ActivityPrivateHighlightList.class);
        List<String> titles = stored("highlight_titles");
        List<String> counts = stored("highlight_counts");

        open(ActivityPrivateStories.class);
        open(ActivityPrivateHighlightList.class);
        // Reopening within a day leaves every saved list unchanged.
        assertEquals(stories, stored("saved_thumbnail_urls"));
        assertEquals(titles, stored("highlight_titles"));
        assertEquals(counts, stored("highlight_counts"));

        // A day later stories are drawn again; highlight counts move by at most 2 and one highlight may be added.
        long dayAgo = System.currentTimeMillis() - 86400000L;
        // Moving both saved timestamps back by 86400000 ms (24 h) makes the next opening treat the
        // entries as a day old.
        Prefs.putLong("last_story_timestamp", dayAgo);
        Prefs.putLong("highlight_saved_time", dayAgo);
        open(ActivityPrivateStories.class);
        open(ActivityPrivateHighlightList.class);
        // A newer story timestamp shows the stories were drawn again.
        assertTrue(Prefs.getLong("last_story_timestamp", 0) > dayAgo);
        List<String> newTitles = stored("highlight_titles");
        // The old titles stay in place as a prefix, and at most one new title follows them.
        assertEquals(titles, newTitles.subList(0, titles.size()));
        assertTrue(newTitles.size() <= titles.size() + 1);
        for (int i = 0; i < counts.size(); i++) {
            int before = Integer.parseInt(counts.get(i));
            int after = Integer.parseInt(stored("highlight_counts").get(i));
            // Each count stays within 2 of its old value and never falls below 1. For example, an
            // old 2 may become 1, 2, 3 or 4.
            assertTrue(after >= Math.max(1, before - 2) && after <= before + 2);
        }

        // Another profile gets its own stories.
        Prefs.putString(UserData.username, "other.account");
        open(ActivityPrivateStories.class);
        // Stories are saved under the current username, so a changed username makes them be drawn
        // anew for that name.
        assertEquals("other.account", Prefs.getString("saved_story_username", ""));
    }

    @Test
    public void estimatesAndTheCloseFriendsStoriesRule() {
        // With no followings the close-friends estimate is 0. With 10 followers and 9 followings
        // it moves from 3 to 4 between 50 and 51 posts.
        assertEquals(0, Tools.estimateCloseFriends(842, 0, 64));
        assertEquals(1, Tools.estimateCloseFriends(1, 1, 0));
        assertEquals(3, Tools.estimateCloseFriends(10, 9, 50));
        assertEquals(4, Tools.estimateCloseFriends(10, 9, 51));
        // The active-stories estimate gives 1 on all zeros and 12 on very large counts.
        assertEquals(1, Tools.estimateActiveStories(0, 0, 0));
        assertEquals(12, Tools.estimateActiveStories(0, 100000000, 1000000));
        // The highlights estimate is 0 when the third argument is 0, even with large first and
        // second arguments, and 1 when the third argument is 1.
        assertEquals(0, Tools.estimateHighlights(1000, 1000, 0));
        assertEquals(1, Tools.estimateHighlights(0, 0, 1));
        assertEquals(10, Tools.estimateHighlights(1000000000, 0, 1000000));

        // Under 5 close friends an account gets exactly one close-friends story.
        Prefs.putInt(UserData.followingCount, 9);
        open(ActivityPrivateStories.class);
        assertEquals(1, Collections.frequency(stored("saved_story_urls"), "close"));
    }

    @Test
    public void leavingAPrivateScreenStopsItsShineTimerForFreeAndWaitingPremiumUsers() throws Exception {
        // Each screen is checked once for a free user and once for a premium user.
        for (boolean premium : new boolean[]{false, true}) {
            Prefs.putBoolean(AppData.isPremium, premium);
            for (Class<? extends Activity> screen : Arrays.asList(ActivityPrivateStories.class, ActivityPrivateHighlightList.class,
                    ActivityPrivateFeed.class, ActivityPrivateFollowers.class, ActivityPrivateFollowings.class)) {
                // These are the threads alive before the screen is built, so TimedWork can tell
                // which ones the screen started.
                Set<Thread> before = TimedWork.threads();
                ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen).setup();
                // Lets the screen's timed steps run before it is closed.
                PrivateAccount.idle(3000);
                TimedWork.assertEndsWith(opened, before);
            }
        }
    }
}
