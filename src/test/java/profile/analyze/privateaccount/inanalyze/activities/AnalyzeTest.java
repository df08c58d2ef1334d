/*
 * Drives ActivityAnalyze under Robolectric against a profile seeded in Prefs before each test. The
 * screen types lines about the profile into typeWriterView and then opens the paywall, or the
 * dashboard when skipped. The tests record every text state with a TextWatcher, and they pump the
 * main looper in steps while giving background photo loading real time to finish. censorEmail is
 * private, so it is called by reflection to check the masking rules.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest {

    @Before
    public void storeProfile() {
        // Seed for every test. The typed lines are built from these counts; with no photo URL the
        // screen must still run.
        Prefs.putString(UserData.username, "alice");
        Prefs.putString(UserData.profilePicUrl, "");
        Prefs.putInt(UserData.followerCount, 1234);
        Prefs.putInt(UserData.followingCount, 56);
        Prefs.putInt(UserData.mediaCount, 7);
    }

    @Test
    public void typesTheStoredProfileThenOpensThePaywall() throws Exception {
        // Only this test stores an email, so only it checks the contact line.
        Prefs.putString(UserData.biographyEmail, "alice.smith@example.com");
        ActivityAnalyze activity = Robolectric.buildActivity(ActivityAnalyze.class).setup().get();
        List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.typeWriterView)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });

        Intent next = nextScreen(activity);

        assertEquals(ActivityPaywallOne.class.getName(), next.getComponent().getClassName());
        // The "come" extra tells the paywall it was opened from this screen.
        assertEquals("from analyze", next.getStringExtra("come"));
        // 1234 followers shows as "1.2K": 12340 / 1000 = 12 tenths, so one decimal.
        assertTrue(shown.contains("1.2K " + activity.getString(R.string.kisi) + " "
                + activity.getString(R.string.takipci_hareketleri, "@alice")));
        assertTrue(shown.contains("56 " + activity.getString(R.string.takip_ediliyor) + "\n"
                + activity.getString(R.string.verileri_analiz_ediliyor)));
        assertTrue(shown.contains(activity.getString(R.string.gonderi_bulundu, "7") + "\n"
                + activity.getString(R.string.icerik_detaylari)));
        // In "alice.smith" (11 letters) two are kept and nine starred; "example" keeps two of its
        // seven letters; ".com" stays.
        assertTrue(shown.contains(activity.getString(R.string.iletisim_bilgisi_tespit)
                + "\nal*********@ex*****.com \ud83d\udce7"));
    }

    // Glide loads the photo on its own threads; the typing starts once it is in, or has failed.
    private static Intent nextScreen(ActivityAnalyze activity) throws InterruptedException {
        // Each round sleeps 5 ms of real time for the photo loader's threads, then runs 100 ms of
        // main-looper time. After 1000 rounds with nothing started it returns null, and the caller
        // fails on it.
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aPhotoThatFailsToLoadStillLetsTheTypingRunToThePaywall() throws Exception {
        // A path to no file makes the photo load fail, which must not stop the typing.
        Prefs.putString(UserData.profilePicUrl, "/no/such/photo.png");
        ActivityAnalyze activity = Robolectric.buildActivity(ActivityAnalyze.class).setup().get();

        Intent next = nextScreen(activity);

        assertEquals(ActivityPaywallOne.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void skipOpensTheDashboardAndStopsTheTyping() throws Exception {
        ActivityAnalyze activity = Robolectric.buildActivity(ActivityAnalyze.class).setup().get();
        TextView typed = activity.findViewById(R.id.typeWriterView);
        // Waits until typing has begun, so the skip interrupts a running sequence.
        for (int i = 0; i < 1000 && typed.getText().length() == 0; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        activity.findViewById(R.id.skipAnalyze).performClick();
        // Sixty seconds of looper time would let any typing still queued reach its own paywall
        // start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));

        assertEquals(ActivityDashboard.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity takes intents off the queue one at a time, so null here means
        // nothing opened after the dashboard.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void censorEmailKeepsTwoLettersOfNameAndDomain() throws Exception {
        Method censor = ActivityAnalyze.class.getDeclaredMethod("censorEmail", String.class);
        censor.setAccessible(true);
        // The activity is only constructed, not created, so censorEmail needs no layout or stored
        // profile.
        ActivityAnalyze activity = Robolectric.buildActivity(ActivityAnalyze.class).get();

        assertEquals("jo**@ma**.com", censor.invoke(activity, "john@mail.com"));
        // Only the part before the last dot is masked: "mail.co" keeps "ma" and stars five
        // letters, and ".uk" stays.
        assertEquals("jo**@ma*****.uk", censor.invoke(activity, "john@mail.co.uk"));
        // A domain part under two letters is left whole.
        assertEquals("bo*@x.com", censor.invoke(activity, "bob@x.com"));
        // With no dot the whole domain is starred.
        assertEquals("jo**@*********", censor.invoke(activity, "john@localhost"));
        // A one-letter name leaves the address unchanged.
        assertEquals("j@mail.com", censor.invoke(activity, "j@mail.com"));
        // Text with no "@" comes back as it is.
        assertEquals("no address", censor.invoke(activity, "no address"));
    }
}
