/*
 * Tests the highlight list, its details grid and the single-item viewer: rows from the served
 * account, the extras each screen passes to the next, which reel types and item counts open or hit
 * the paywall, holder recycling, column counts, and the viewer's timer thread ending. Lists built
 * directly from intents use parallel string-array extras indexed by row, so every extra must have
 * one entry per row. tearDown stops the served account and clears the base URL, as in the
 * followers tests.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.columns;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.count;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.row;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.text;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import apistandin.ApiStandIn;
import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.HighlightDetailsAdapter;
import profile.analyze.privateaccount.inanalyze.connections.HighlightItem;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class HighlightsTest {

    /**
     * Set only by the test that calls PublicAccount.serve(), so tearDown checks for null.
     */
    private ApiStandIn api;

    @After
    public void tearDown() {
        if (api != null) {
            api.stop();
        }
        System.clearProperty("api.base.url");
    }

    @Test
    public void cardListsTheHighlightsWhoseItemsOpenInTheViewer() throws Exception {
        api = PublicAccount.serve();
        ActivityHighlightList list = PublicAccount.fromCard(R.id.goHighlightList, ActivityHighlightList.class);

        assertEquals(list.getString(R.string.highlights_title, "@sunny.trails"), text(list, R.id.highlightTitleText));
        assertEquals(2, count(list));
        assertEquals("Lisbon", text(row(list, 0), R.id.highlightText));
        assertEquals("3 items", text(row(list, 0), R.id.highlightMediaCount));
        assertEquals("Coast", text(row(list, 1), R.id.highlightText));

        row(list, 0).performClick();
        // typeList carries one code per item. Row 1 has code 1, shows the typeImage badge and
        // opens as "video", while code 0 rows hide the badge.
        Intent items = PublicAccount.next(list, ActivityHighlightDetails.class);
        assertEquals(Arrays.asList(0, 1, 0), items.getIntegerArrayListExtra("typeList"));
        ActivityHighlightDetails details = PublicAccount.open(ActivityHighlightDetails.class, items);
        // Three items take two columns, whereas the four-item grid in a later test takes three.
        assertEquals(2, columns(details));
        assertEquals(3, count(details));
        assertEquals(View.GONE, row(details, 0).findViewById(R.id.typeImage).getVisibility());
        assertEquals(View.VISIBLE, row(details, 1).findViewById(R.id.typeImage).getVisibility());

        row(details, 1).findViewById(R.id.story_image).performClick();
        Intent open = PublicAccount.next(details, ActivityHighlightViewer.class);
        assertEquals("video", open.getStringExtra("typeList"));
        // itemList is api.url() plus the media path, so the viewer loads from the served host.
        assertEquals(api.url() + "media/highlight1_2.mp4", open.getStringExtra("itemList"));
        ActivityHighlightViewer viewer = PublicAccount.open(ActivityHighlightViewer.class, open);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.imageLyt).getVisibility());
        // Highlights show no time and no viewer count.
        assertEquals(View.GONE, viewer.findViewById(R.id.timeAgo).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.storyBottomNumbers).getVisibility());
        // Checks that pressing the video view hides the download_full control.
        PublicAccount.pressHidesTheControls(viewer, R.id.videoView, R.id.download_full);
    }

    /**
     * putStringArrayListExtra needs an ArrayList, and Arrays.asList alone gives a fixed-size List,
     * so the values are copied into a new ArrayList.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void recycledHoldersShowTheCoverAndBadgeOfTheirNewRow() {
        Prefs.putString(UserData.username, "alice");
        // Row 0 is PREMIUM with a drawable resource id as its cover, and row 1 is a DEFAULT row
        // with the plain cover "c2".
        Intent rows = new Intent()
                .putStringArrayListExtra("highlightId", list("h:1", "h:2"))
                .putStringArrayListExtra("highlightTitle", list("Locked", "Trips"))
                .putStringArrayListExtra("highlightCoverImage", list(String.valueOf(R.drawable.story1), "c2"))
                .putStringArrayListExtra("highlightMediaCount", list("4", "2"))
                .putStringArrayListExtra("highlightReelType", list("PREMIUM", "DEFAULT"));
        ActivityHighlightList highlights = Robolectric.buildActivity(ActivityHighlightList.class, rows).setup().get();
        // Scrolling, the list binds the premium row's holder to the next row before its cover shows.
        ImageView cover = PublicAccount.bindTo(row(highlights, 0), 1).findViewById(R.id.highlightImage);
        PrivateAccount.idle(2000);
        assertEquals(R.drawable.default_profile_photo, shadowOf(cover.getDrawable()).getCreatedFromResId());

        // Item 0 has the flag true and item 1 false. Binding one holder to both in turn checks
        // that the second bind clears the badge the first one showed.
        HighlightDetailsAdapter items = new HighlightDetailsAdapter(highlights,
                Arrays.asList(new HighlightItem(true, "t1", "s1"), new HighlightItem(false, "t2", "s2")));
        HighlightDetailsAdapter.ViewHolder item = items.createViewHolder(highlights.findViewById(R.id.recyclerView), 0);
        items.bindViewHolder(item, 0);
        items.bindViewHolder(item, 1);
        assertEquals(View.GONE, item.itemView.findViewById(R.id.typeImage).getVisibility());
    }

    @Test
    public void onlyDefaultHighlightsWithItemsOpenAndFourItemsTakeThreeColumns() {
        Prefs.putString(UserData.username, "alice");
        Intent rows = new Intent()
                .putStringArrayListExtra("highlightId", list("h:1", "h:2", "h:3"))
                .putStringArrayListExtra("highlightTitle", list("Empty", "Locked", "Club"))
                .putStringArrayListExtra("highlightCoverImage", list("c1", String.valueOf(R.drawable.story1), "c3"))
                .putStringArrayListExtra("highlightMediaCount", list("0", "4", "2"))
                .putStringArrayListExtra("highlightReelType", list("DEFAULT", "PREMIUM", "FAN_CLUB"));
        ActivityHighlightList list = Robolectric.buildActivity(ActivityHighlightList.class, rows).setup().get();

        // A DEFAULT highlight with 0 items shows the dont_have_highlights toast and starts
        // nothing.
        row(list, 0).performClick();
        assertEquals(list.getString(R.string.dont_have_highlights), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        // The PREMIUM row still shows its count, but tapping it leads to the paywall.
        assertEquals("4 items", text(row(list, 1), R.id.highlightMediaCount));
        row(list, 1).performClick();
        PublicAccount.assertPaywall(list);
        // The FAN_CLUB row hides its count with INVISIBLE, not GONE, and also leads to the
        // paywall.
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.highlightMediaCount).getVisibility());
        row(list, 2).performClick();
        PublicAccount.assertPaywall(list);

        Intent four = new Intent()
                .putIntegerArrayListExtra("typeList", new ArrayList<>(Arrays.asList(0, 0, 1, 0)))
                .putStringArrayListExtra("thumbnailList", list("t1", "t2", "t3", "t4"))
                .putStringArrayListExtra("sourceList", list("s1", "s2", "s3", "s4"));
        ActivityHighlightDetails details = Robolectric.buildActivity(ActivityHighlightDetails.class, four).setup().get();
        // Four items lay out in three columns.
        assertEquals(3, columns(details));
        row(details, 2).findViewById(R.id.story_image).performClick();
        // Item index 2 has type code 1, so the viewer is sent "video" and that item's source, s3.
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals("s3", open.getStringExtra("itemList"));
        assertEquals("video", open.getStringExtra("typeList"));
    }

    @Test
    public void closingTheViewerStopsItsShineTimer() throws Exception {
        Set<Thread> before = TimedWork.threads();
        // The path does not exist; the viewer is still built, so its timer thread can be checked
        // on its own.
        Intent open = new Intent().putExtra("itemList", "/no/such/highlight.png").putExtra("typeList", "image");
        TimedWork.assertEndsWith(Robolectric.buildActivity(ActivityHighlightViewer.class, open).setup(), before);
    }
}
