/*
 * Tests the last-seen screen of a private account: the ten rows written to LastSeenDb on the first
 * visit, the review prompt on the first row, the paywall on the others, how many rows later visits
 * add depending on the time since rows were last added, newest-first ordering, and the premium
 * view. Every visit reads AppData.lastSeenFirstOpenTime, which the test moves back to simulate
 * elapsed time.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.assertPaywallOpened;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.idle;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.list;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.open;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.openFromCard;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.row;

import android.app.Dialog;
import android.view.View;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.db.LastSeenDb;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LastSeenTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    @Before
    public void setUp() {
        PrivateAccount.store();
    }

    /**
     * Reads item_0, item_1 and onward, and stops at the first index whose stored value is empty,
     * so rows must sit under consecutive indices.
     */
    private static List<String> storedRows() {
        LastSeenDb db = new LastSeenDb(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (int i = 0; !db.getString("item_" + i).isEmpty(); i++) {
            rows.add(db.getString("item_" + i));
        }
        return rows;
    }

    private static int visibility(View row, int panel) {
        return row.findViewById(panel).getVisibility();
    }

    @Test
    public void cardShowsTenRowsAndTheFirstRowAsksForAReview() {
        ActivityLastSeen screen = openFromCard(R.id.goLastSeen, ActivityLastSeen.class);
        assertEquals(10, list(screen).getAdapter().getItemCount());
        assertEquals(10, storedRows().size());
        // The first row asks for a review and the second shows the premium prompt.
        assertEquals(View.VISIBLE, visibility(row(screen, 0), R.id.show_rate));
        assertEquals(View.VISIBLE, visibility(row(screen, 1), R.id.show_premium));

        // Confirming the review in the dialog closes it and sets Tools.isRate(). After 2700 ms the
        // first row switches to the premium prompt.
        row(screen, 0).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        review.findViewById(R.id.go_review_button).performClick();
        assertFalse(review.isShowing());
        assertTrue(Tools.isRate());
        idle(2700);
        assertEquals(View.VISIBLE, visibility(row(screen, 0), R.id.show_premium));

        row(screen, 1).performClick();
        assertPaywallOpened(screen);
    }

    @Test
    public void laterVisitsAddRowsByTheTimeSinceRowsWereLastAdded() throws Exception {
        // The first visit stores the starting 10 rows.
        Robolectric.buildActivity(ActivityLastSeen.class).setup();
        // Within ten minutes nothing is added; over 1h one row, 2h two, 4h four, 6h six, 8h seven, 12h eight, 24h ten.
        long[][] visits = {{5, 0}, {90, 1}, {150, 2}, {300, 4}, {420, 6}, {540, 7}, {780, 8}, {1500, 10}};
        // Running total. Adding the second column of visits to 10 gives 10+0+1+2+4+6+7+8+10 = 48.
        int rows = 10;
        for (long[] visit : visits) {
            // Reset before each visit, so every visit measures its own gap rather than the sum of
            // the gaps.
            Prefs.putLong(AppData.lastSeenFirstOpenTime, System.currentTimeMillis() - visit[0] * 60000L);
            Robolectric.buildActivity(ActivityLastSeen.class).setup();
            rows += visit[1];
            assertEquals("after " + visit[0] + " min", rows, storedRows().size());
        }

        // Rows are kept newest first, also across days.
        LastSeenDb db = new LastSeenDb(RuntimeEnvironment.getApplication());
        for (int day = 1; day <= 7; day++) {
            Date start = new Date(System.currentTimeMillis() - day * 24 * HOUR);
            // Each day row is written under the next free index: the start date as Date.toString,
            // the end one minute later, then two further fields. rows ends at 55.
            db.putString("item_" + (rows++), start + ", " + new Date(start.getTime() + 60000L) + ", 1, 0");
        }
        // Three hours lies between the 2h and 4h steps, so this visit adds 2 rows and the total
        // becomes rows + 2 = 57.
        Prefs.putLong(AppData.lastSeenFirstOpenTime, System.currentTimeMillis() - 3 * HOUR);
        Robolectric.buildActivity(ActivityLastSeen.class).setup();
        // Pattern matching Date.toString's output, parsed in English so day and month names read
        // the same in any locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        List<String> stored = storedRows();
        assertEquals(rows + 2, stored.size());
        for (int i = 1; i < stored.size(); i++) {
            // The day rows were appended after newer rows, so the check holds only if the screen
            // re-sorts stored rows newest first.
            assertFalse(format.parse(stored.get(i).split(", ")[0]).after(format.parse(stored.get(i - 1).split(", ")[0])));
        }

        // Premium users see every row's times.
        Prefs.putBoolean(AppData.isPremium, true);
        assertEquals(View.VISIBLE, visibility(row(open(ActivityLastSeen.class), 0), R.id.show_last_seen));
    }
}
