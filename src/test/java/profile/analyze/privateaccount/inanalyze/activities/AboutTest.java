/*
 * Checks the About screen against the profile seeded by PrivateAccount.store, first as a
 * non-premium user and then as a premium one. It also checks formatCountsForNonPremium on its own.
 * Prefs stay set across the two screens opened in the first test.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.assertPaywallOpened;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.open;
import static profile.analyze.privateaccount.inanalyze.activities.PrivateAccount.openFromCard;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Reads a TextView's text as a plain String; it fails with ClassCastException if the id is not
     * a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheStoredProfileWithPremiumValuesMasked() {
        PrivateAccount.store();
        Prefs.putString(UserData.country, "Norway");
        ActivityAbout screen = openFromCard(R.id.goAbout, ActivityAbout.class);

        assertEquals("@quiet.harbor", text(screen, R.id.userName));
        assertEquals("Norway", text(screen, R.id.countryName));
        // A profile with no stored category shows "-".
        assertEquals("-", text(screen, R.id.categoryName));
        assertEquals("842", text(screen, R.id.followersCount));
        assertEquals("511", text(screen, R.id.followingsCount));
        // Masked form of the premium value 27 asserted below.
        assertEquals("2*", text(screen, R.id.closeFriendsCount));
        // Only the shape is fixed (one digit, then masked or word characters), since the value
        // itself is not pinned.
        assertTrue(text(screen, R.id.avgStoryViewer).matches("[0-9][^0-9]+"));
        screen.findViewById(R.id.goPremiumButton).performClick();
        assertPaywallOpened(screen);

        // The flag is set and a new screen is opened, because the first screen read the flag when
        // it was built.
        Prefs.putBoolean(AppData.isPremium, true);
        ActivityAbout premium = open(ActivityAbout.class);
        // 27 is what Tools.estimateCloseFriends gives for 842 followers, 511 following and over 50
        // posts: sqrt(511) × 1.2 ≈ 27.1.
        assertEquals("27", text(premium, R.id.closeFriendsCount));
        assertEquals(View.GONE, premium.findViewById(R.id.goPremiumButton).getVisibility());
    }

    @Test
    public void nonPremiumCountsKeepOnlyTheirFirstDigit() {
        assertEquals("5**", Tools.formatCountsForNonPremium("523"));
        assertEquals("1.*K", Tools.formatCountsForNonPremium("1.2K"));
        // Both digits after the first are masked, whichever side of the dot they fall on.
        assertEquals("1*.*M", Tools.formatCountsForNonPremium("12.5M"));
        assertEquals("7", Tools.formatCountsForNonPremium("7"));
        // Empty text goes through the loop zero times and comes back empty.
        assertEquals("", Tools.formatCountsForNonPremium(""));
    }
}
