/*
 * Tests the four paywall screens against the Purchases test switches: prices taken from the
 * offerings, plan selection, failed and paid purchases with the flag each one stores, close and
 * back navigation, and the timer threads ending. The switches are static and shared across tests,
 * so resetBilling restores them after each one and dismisses any loading dialog a purchase left
 * open. Billing replies arrive on the main looper, so open and click idle it before any assertion.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pixplicity.easyprefs.library.Prefs;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @After
    public void resetBilling() {
        // By default purchases fail and offerings are available, which the first test relies on.
        Purchases.setNextPurchaseSucceedsForTesting(false);
        Purchases.setNextOfferingsAvailableForTesting(true);
        DialogHelper.dismissLoadingDialog();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the billing answers arrive on the main looper
        return activity;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // A null intent starts the screen with no extras.
        return open(screen, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<?> nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so two calls in a row see
        // different starts.
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void paywallOneShowsPricesLetsUserPickPlanAndRefusesUnpaidPurchase() {
        ActivityPaywallOne paywall = open(ActivityPaywallOne.class);

        assertEquals("$4.99", text(paywall, R.id.weeklyPrice));
        assertEquals("$9.99", text(paywall, R.id.monthlyPrice));
        ViewPager carousel = paywall.findViewById(R.id.view_pager);
        assertEquals(4, carousel.getAdapter().getCount());
        View firstPage = carousel.getChildAt(carousel.getChildCount() - 1); // each page is added at index 0
        assertEquals(paywall.getString(R.string.paywall_title1),
                ((TextView) firstPage.findViewById(R.id.itemTitle)).getText().toString());
        // The weekly plan is selected at open, and picking the monthly card flips both indicator
        // pairs.
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.selectItemOneOne).getVisibility());
        assertEquals(View.GONE, paywall.findViewById(R.id.selectItemTwoOne).getVisibility());

        paywall.findViewById(R.id.cardMonthly).performClick();
        assertEquals(View.GONE, paywall.findViewById(R.id.selectItemOneOne).getVisibility());
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.selectItemOneTwo).getVisibility());
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.selectItemTwoOne).getVisibility());
        assertEquals(View.GONE, paywall.findViewById(R.id.selectItemTwoTwo).getVisibility());

        // The purchase switch is still false, so the buy fails: error toast, no premium flag, no
        // navigation, screen stays open.
        click(paywall, R.id.go_premium_button);
        assertEquals(paywall.getString(R.string.hata_tekrar_deneyin), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.getBoolean(AppData.isPremium, false));
        assertNull(nextStarted(paywall));
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void paidPurchaseStoresItsEntitlementAndRestartsAtSplash() {
        // Each paywall paired with the flag its purchase must set.
        Object[][] cases = {
                {ActivityPaywallOne.class, AppData.isPremium},
                {ActivityPaywallDiscount.class, AppData.isPremium},
                {ActivityPaywallRocket.class, AppData.isBuyer},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Class<? extends AppCompatActivity> screen = (Class<? extends AppCompatActivity>) c[0];
            String key = (String) c[1];
            // Both flags are cleared each round so an earlier case's grant cannot satisfy a later
            // assertion.
            Prefs.putBoolean(AppData.isPremium, false);
            Prefs.putBoolean(AppData.isBuyer, false);

            // Set every round, because the switch governs only the next purchase.
            Purchases.setNextPurchaseSucceedsForTesting(true);
            AppCompatActivity paywall = open(screen);
            click(paywall, R.id.go_premium_button);

            assertTrue(screen.getSimpleName(), Prefs.getBoolean(key, false));
            assertEquals(paywall.getString(R.string.basarili_premium), ShadowToast.getTextOfLatestToast());
            // A paid purchase restarts the app at ActivitySplash and finishes the paywall.
            assertEquals(ActivitySplash.class, nextStarted(paywall));
            assertTrue(paywall.isFinishing());
        }
        // Rocket grants the buyer flag only, never premium
        assertFalse(Prefs.getBoolean(AppData.isPremium, false));
    }

    @Test
    public void withoutOfferingsTheBuyButtonShowsTheErrorAndUnlocksNothing() {
        // With no offerings the price text stays empty, and even a succeeding purchase switch
        // cannot unlock anything.
        Purchases.setNextOfferingsAvailableForTesting(false);
        ActivityPaywallTwo paywall = open(ActivityPaywallTwo.class);
        assertEquals("", text(paywall, R.id.priceText));

        Purchases.setNextPurchaseSucceedsForTesting(true);
        // On ActivityPaywallTwo the buy action sits on selectUserLinearLyt.
        click(paywall, R.id.selectUserLinearLyt);
        assertEquals(paywall.getString(R.string.hata_tekrar_deneyin), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.getBoolean(AppData.isPremium, false));
        assertNull(nextStarted(paywall));
    }

    @Test
    public void eachPaywallPricesItsOwnPackage() {
        // Each screen prices its own package: weekly on two, $2.99 on discount, $29.99 on rocket.
        assertEquals("All features for only $4.99 per week, cancel anytime",
                text(open(ActivityPaywallTwo.class), R.id.priceText));
        assertEquals("$2.99", text(open(ActivityPaywallDiscount.class), R.id.itemPrice));
        assertEquals("$29.99", text(open(ActivityPaywallRocket.class), R.id.itemPrice));
    }

    @Test
    public void closeAndBackFromAnalyzeOpenTheDashboard() {
        Intent fromAnalyze = new Intent(RuntimeEnvironment.getApplication(), ActivityPaywallOne.class)
                .putExtra("come", "from analyze");
        ActivityPaywallOne paywall = open(ActivityPaywallOne.class, fromAnalyze);
        assertEquals(View.INVISIBLE, paywall.findViewById(R.id.close).getVisibility());
        // Runs the delayed task that reveals the close button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.close).getVisibility());
        click(paywall, R.id.close);
        assertEquals(ActivityDashboard.class, nextStarted(paywall));

        // The earlier start was already consumed, so this checks that back starts the dashboard
        // again.
        paywall.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(ActivityDashboard.class, nextStarted(paywall));
    }

    @Test
    public void closeAndBackElsewhereLeaveMostlyThroughTheDiscountScreen() {
        ActivityPaywallOne one = open(ActivityPaywallOne.class);
        ActivityPaywallTwo two = open(ActivityPaywallTwo.class);
        int discounts = 0;
        // Alternates the two screens, using back on every third round and close otherwise. Each
        // exit starts either nothing or the discount screen.
        for (int i = 0; i < 30; i++) {
            Activity paywall = i % 2 == 0 ? one : two;
            if (i % 3 == 0) {
                ((AppCompatActivity) paywall).getOnBackPressedDispatcher().onBackPressed();
            } else {
                paywall.findViewById(R.id.close).performClick();
            }
            Class<?> next = nextStarted(paywall);
            assertTrue(next == null || next == ActivityPaywallDiscount.class);
            if (next != null) discounts++;
        }
        // Both screens finish whichever way they are left.
        assertTrue(one.isFinishing() && two.isFinishing());
        assertTrue(discounts > 0); // 9 in 10 each time: all 30 missing is practically impossible

        // the discount and rocket screens just close
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(ActivityPaywallDiscount.class, ActivityPaywallRocket.class)) {
            AppCompatActivity closed = open(screen);
            closed.findViewById(R.id.close).performClick();
            AppCompatActivity backed = open(screen);
            backed.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(closed.isFinishing() && backed.isFinishing());
            assertNull(nextStarted(closed));
            assertNull(nextStarted(backed));
        }
    }

    @Test
    public void closingAPaywallStopsItsTimers() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(ActivityPaywallOne.class, ActivityPaywallTwo.class,
                ActivityPaywallDiscount.class, ActivityPaywallRocket.class)) {
            // A fresh snapshot per screen so threads from an earlier screen are not blamed on the
            // next.
            Set<Thread> before = TimedWork.threads();
            TimedWork.assertEndsWith(Robolectric.buildActivity(screen).setup(), before);
        }
    }
}
