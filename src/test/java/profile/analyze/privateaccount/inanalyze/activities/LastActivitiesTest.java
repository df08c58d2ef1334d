/*
 * Tests the last-activities screen of a private account: ten generated rows, the new badge for
 * rows added since the last visit, the premium and non-premium row states, the paywall on tap, and
 * that recycled holders reset. setUp calls PrivateAccount.store() before every test, and the
 * h1600dp qualifier gives a screen tall enough that the rows looked up by position are laid out.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.assertPaywallOpened;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.list;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.open;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.openFromCard;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.row;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.LastActivitiesAdapter;
import profile.analyze.privateaccount.inanalyze.modal.LastActivitiesModal;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LastActivitiesTest {

    @Before
    public void setUp() {
        PrivateAccount.store();
    }

    /**
     * Returns the visibility of one child view in the row at that adapter position.
     */
    private static int visibility(Activity screen, int position, int view) {
        return row(screen, position).findViewById(view).getVisibility();
    }

    @Test
    public void cardListsTenActivitiesBehindThePaywall() {
        ActivityLastActivities screen = openFromCard(R.id.goActivities, ActivityLastActivities.class);
        assertEquals(10, list(screen).getAdapter().getItemCount());
        // The first row's title is one of these five kinds, so the test only checks membership
        // rather than a fixed string.
        List<String> kinds = Arrays.asList(screen.getString(R.string.has_follower), screen.getString(R.string.has_new),
                screen.getString(R.string.has_comment), screen.getString(R.string.reply_comment),
                screen.getString(R.string.tagged_someone));
        assertTrue(kinds.contains(((TextView) row(screen, 0).findViewById(R.id.item_title)).getText().toString()));
        assertEquals(View.VISIBLE, visibility(screen, 0, R.id.other_photo));
        assertEquals(View.VISIBLE, visibility(screen, 0, R.id.item_description));
        // On the first visit no row is marked new.
        assertEquals(View.GONE, visibility(screen, 0, R.id.item_new));
        row(screen, 0).performClick();
        assertPaywallOpened(screen);
    }

    @Test
    public void rowsAddedSinceTheLastVisitAreMarkedNewAndPremiumRowsHideThePrompt() {
        // The first open records the visit. Moving the last-open time back 3 hours makes the
        // second open count rows added since then.
        open(ActivityLastActivities.class);
        Prefs.putLong(AppData.appLastOpenTimeForActivities, System.currentTimeMillis() - 3 * 3600000L);
        Prefs.putBoolean(AppData.isPremium, true);
        ActivityLastActivities screen = open(ActivityLastActivities.class);

        assertEquals(10, list(screen).getAdapter().getItemCount());
        // With 3 hours elapsed, rows 0, 1 and 2 carry the badge and row 3 does not, so the loop
        // checks both sides of that edge.
        for (int i = 0; i < 4; i++) {
            assertEquals("row " + i, i < 3 ? View.VISIBLE : View.GONE, visibility(screen, i, R.id.item_new));
        }
        // Premium hides the description prompt, and a tap starts no activity.
        assertEquals(View.GONE, visibility(screen, 0, R.id.item_description));
        row(screen, 0).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void recycledRowsDropTheBadgeAndTheIconOfTheRowTheyShowedBefore() {
        open(ActivityLastActivities.class);
        Prefs.putLong(AppData.appLastOpenTimeForActivities, System.currentTimeMillis() - 3 * 3600000L);
        ActivityLastActivities screen = open(ActivityLastActivities.class);
        // Scrolling, the list binds the first row's holder, marked new, to a later row.
        assertEquals(View.GONE, PublicAccount.bindTo(row(screen, 0), 5).findViewById(R.id.item_new).getVisibility());

        // Row 0 uses the icon_chat icon with a has_comment title, and row 1 uses story1 with other
        // text. After the holder is bound to row 1 it must show item_photo and not keep
        // other_photo.
        LastActivitiesAdapter rows = new LastActivitiesAdapter(Arrays.asList(
                new LastActivitiesModal(R.drawable.icon_chat, screen.getString(R.string.has_comment), "", 0),
                new LastActivitiesModal(R.drawable.story1, "Liked a post", "", 0)), screen);
        LastActivitiesAdapter.ViewHolder holder = rows.createViewHolder(list(screen), 0);
        rows.bindViewHolder(holder, 0);
        rows.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.item_photo).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.other_photo).getVisibility());
    }
}
