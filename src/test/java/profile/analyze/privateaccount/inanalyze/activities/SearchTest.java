/*
 * Robolectric tests of the search screen, each pointing the app at a server through api.base.url
 * before the screen is built. Found accounts come from ApiStandIn on the sample data, scripted
 * answers from a MockWebServer, and network failure from a closed port. The tests check what a
 * found account stores in Prefs and that it opens the analyze screen, the field checks and "@"
 * stripping, and the retry timing on the paused clock. They also check the popular-names carousel,
 * which scrolls by itself, loops and searches a tapped name.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistandin.ApiStandIn;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.connections.RetrofitClient;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;
import profile.analyze.privateaccount.inanalyze.review.ActivitySearchRew;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A new server for every test, shut down in tearDown whether or not the test used it.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("api.base.url");
        server.shutdown();
    }

    private ActivitySearch open(String baseUrl) {
        // Set before the screen is built, so the screen's requests go to this base URL.
        System.setProperty("api.base.url", baseUrl);
        return Robolectric.buildActivity(ActivitySearch.class).setup().get();
    }

    /** Types the text into the field (clearing any error shown) and taps the analyze button. */
    static EditText search(ActivitySearchRew activity, String text) {
        EditText field = activity.findViewById(R.id.usernameText);
        // Clearing the error first means the caller sees only an error set by this click.
        field.setError(null);
        field.setText(text);
        activity.findViewById(R.id.selectUserButton).performClick();
        return field;
    }

    @Test
    public void foundAccountsAreStoredAndOpenAnalyzePrivateOnesToo() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, Paths.get("stubs/api/sample/accounts.json"));
        try {
            ActivitySearch activity = open(api.url());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomText).getVisibility());

            search(activity, "sunny.trails");
            // Waits until the analyze screen is started; by then the found account's fields are in
            // Prefs.
            PublicAccount.next(activity, ActivityAnalyze.class);
            assertEquals("Sunny Trails", Prefs.getString(UserData.fullName));
            assertEquals(12840, Prefs.getInt(UserData.followerCount));
            // The sample account's three bio links are stored as a count.
            assertEquals(3, Prefs.getInt(UserData.bioLinkCounts));

            search(activity, "quiet.harbor");
            PublicAccount.next(activity, ActivityAnalyze.class);
            assertEquals("quiet.harbor", Prefs.getString(UserData.username));
            assertTrue(Prefs.getBoolean(UserData.isPrivate));
            // It has no channels and no fan club: nothing of the first account's is left.
            assertEquals(0, Prefs.getInt(UserData.pinnedChannelsCounts));
            // Fields the second account lacks are stored as 0 and "", so none of the first
            // account's values remain.
            assertEquals("", Prefs.getString(UserData.fanClubName));
        } finally {
            api.stop();
        }
    }

    @Test
    public void badInputIsRefusedOnTheFieldAtSignsAreStrippedAndUnknownNamesToast() throws Exception {
        // One 404 answer is queued for the only request that should reach the server.
        server.enqueue(new MockResponse().setResponseCode(404));
        ActivitySearch activity = open(server.url("/").toString());
        String error = activity.getString(R.string.username_error);

        // Empty, spaced, URL-shaped and three-letter inputs are each refused with the field error;
        // the input is the failure message.
        for (String bad : new String[]{"", "sunny trails", "https://x.example/sunny", "abc"}) {
            EditText field = search(activity, bad);
            assertEquals(bad, error, String.valueOf(field.getError()));
        }
        // None of the refused inputs sent a request.
        assertEquals(0, server.getRequestCount());

        // The leading "@" is removed before the name becomes the query parameter. The 404 then
        // ends in a toast, and no screen is started.
        search(activity, "@abc");
        assertEquals("abc", server.takeRequest().getRequestUrl().queryParameter("username_or_id_or_url"));
        PublicAccount.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.valid_username), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailingServerIsRetriedAfter2Then4Then8SecondsThenReported() throws Exception {
        // Binding port 0 and closing it leaves a local port with nothing listening, so each
        // request fails at once.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        ActivitySearch activity = open("http://127.0.0.1:" + closed.getLocalPort() + "/");
        // retryCount is private, so it is read by reflection to see each failure as soon as it is
        // counted.
        Field retries = ActivitySearchRew.class.getDeclaredField("retryCount");
        retries.setAccessible(true);

        // The OkHttp dispatcher shows whether a request is still in flight.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        // Frames wait for the clock, so only this loop moves it.
        ShadowChoreographer.setPaused(true);

        search(activity, "sunny.trails");
        // The clock time of each failure: the first try, the three retries (the last one toasts).
        // The clock stands still while a request is out.
        List<Long> failedAt = new ArrayList<>();
        for (int i = 0; i < 5000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            // While a request is out, queued main-thread work runs without moving the clock.
            // Otherwise the clock moves 10 ms, which is how the retry delays pass.
            if (calls.runningCallsCount() > 0) {
                Thread.sleep(2);
                shadowOf(getMainLooper()).idle();
            } else {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            // A failure is new when retryCount grows, or when the toast appears, which adds 1 for
            // the last one. That gives four entries: the first try and three retries.
            if (retries.getInt(activity) + (ShadowToast.getTextOfLatestToast() == null ? 0 : 1) > failedAt.size()) {
                failedAt.add(SystemClock.uptimeMillis());
            }
        }
        assertEquals(activity.getString(R.string.baglanti_saglanamadi), ShadowToast.getTextOfLatestToast());
        assertEquals(4, failedAt.size());
        for (int i = 1; i < 4; i++) {
            // The gaps must be 1000 << 1, << 2 and << 3, that is 2000, 4000 and 8000 ms, each
            // within 50 ms of the 10 ms clock steps.
            assertEquals(failedAt.toString(), 1000 << i, failedAt.get(i) - failedAt.get(i - 1), 50);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void carouselScrollsByItselfLoopsAndATappedNameIsSearched() throws Exception {
        // The only queued answer: whatever name is tapped, this account comes back and its
        // username is stored.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"username\":\"leomessi\"}}"));
        ActivitySearch activity = open(server.url("/").toString());
        RecyclerView carousel = activity.findViewById(R.id.popular_recycler_view);

        LinearLayoutManager layout = (LinearLayoutManager) carousel.getLayoutManager();
        // Offset before any time passes. One second later it must have grown without any touch.
        int start = carousel.computeHorizontalScrollOffset();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(carousel.computeHorizontalScrollOffset() > start);
        // It runs on to the last name, then starts again from the first.
        int left = 0;
        int furthest = 0;
        // Steps 100 ms at a time, at most 2000 steps, until the first visible position has left 0
        // and come back to it. left records that it moved away, and furthest the last position
        // seen.
        for (int i = 0; i < 2000 && (left == 0 || layout.findFirstVisibleItemPosition() > 0); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            left = Math.max(left, layout.findFirstVisibleItemPosition());
            furthest = Math.max(furthest, layout.findLastVisibleItemPosition());
        }
        // Having reached the last item and come back to position 0 shows that the carousel loops.
        assertEquals(carousel.getAdapter().getItemCount() - 1, furthest);
        assertEquals(0, layout.findFirstVisibleItemPosition());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        View child = carousel.getChildAt(1);
        assertTrue(carousel.getChildAdapterPosition(child) > 0);
        String name = ((TextView) child.findViewById(R.id.popular_username)).getText().toString();
        // A down and an up 50 ms apart at the child's centre make a tap.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        PublicAccount.next(activity, ActivityAnalyze.class);
        assertTrue(name.startsWith("@"));
        // A tapped name is sent with its "@", unlike typed input.
        assertEquals(name, server.takeRequest().getRequestUrl().queryParameter("username_or_id_or_url"));
        assertEquals("leomessi", Prefs.getString(UserData.username));
    }
}
