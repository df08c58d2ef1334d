/*
 * Covers the feed grid and the post, album and reel viewers, served either by ApiStandIn from
 * PublicAccount.serve() or by a MockWebServer with queued answers. The tests check the grid's
 * columns, its paging rules and type icons, how each kind of post opens, the album page counter,
 * downloading the page on show, and that album players are released. They also check that the
 * loading dialog closes on missing media or an answer without posts, and that a saved reel is
 * shared through a chooser. tearDown stops any ApiStandIn and clears api.base.url, which the other
 * tests set themselves.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.columns;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.count;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.row;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.text;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import apistandin.ApiStandIn;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Set only by tests that call PublicAccount.serve(); it stays null otherwise, hence the null
     * check in tearDown.
     */
    private ApiStandIn api;

    @After
    public void tearDown() {
        if (api != null) {
            api.stop();
        }
        // The property is cleared here even for the tests that set it to their own MockWebServer.
        System.clearProperty("api.base.url");
    }

    /**
     * Returns the resource id the row's type icon was created from, so the tests can compare it
     * with R.drawable ids.
     */
    static int icon(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.typeImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardShowsThePostsPageByPageAndOpensPostsAlbumsAndReels() throws Exception {
        api = PublicAccount.serve();
        ActivityFeed feed = PublicAccount.fromCard(R.id.goFeed, ActivityFeed.class);

        // The feed lays its posts out in 3 columns.
        assertEquals(3, columns(feed));
        // The stand-in serves 6 posts a page: the last one in view loads the other 3.
        PublicAccount.until(() -> count(feed) == 9);
        assertEquals(9, count(feed));
        // The first four rows show the pin, album, video and image icons, in the order the posts
        // are served.
        assertEquals(R.drawable.icon_pin, icon(row(feed, 0)));
        assertEquals(R.drawable.icon_album, icon(row(feed, 1)));
        assertEquals(R.drawable.icon_video, icon(row(feed, 2)));
        assertEquals(R.drawable.icon_image, icon(row(feed, 3)));

        row(feed, 0).findViewById(R.id.hikaye_image).performClick();
        // The click starts the post viewer; next takes that started intent, and open builds the
        // viewer from it.
        ActivityPostView post = PublicAccount.open(ActivityPostView.class, PublicAccount.next(feed, ActivityPostView.class));
        assertEquals("@sunny.trails post", text(post, R.id.title));
        assertEquals("1.5K", text(post, R.id.like_count));
        assertEquals("48", text(post, R.id.comment_count));
        assertEquals("Where it all started.", text(post, R.id.caption_text));

        row(feed, 1).findViewById(R.id.hikaye_image).performClick();
        Intent album = PublicAccount.next(feed, ActivityMultiView.class);
        // The isVideo extra holds one flag per album item, "1" for a video, so only the third item
        // is a video.
        assertEquals(Arrays.asList("0", "0", "1"), album.getStringArrayListExtra("isVideo"));
        ActivityMultiView pages = PublicAccount.open(ActivityMultiView.class, album);
        assertEquals("@sunny.trails album", text(pages, R.id.title));
        // The counter is 1-based and counts the whole album.
        assertEquals("1/3", text(pages, R.id.textPageCount));
        ((ViewPager2) pages.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        PublicAccount.until(() -> text(pages, R.id.textPageCount).equals("2/3"));
        assertEquals("2/3", text(pages, R.id.textPageCount));
        // The download takes the page shown.
        pages.findViewById(R.id.downloadPostButton).performClick();
        // The download lands in a "Profile Analyzer" folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Profile Analyzer");
        // The success dialog fragment appears only once the file is written, so waiting for it
        // orders the byte check after the download.
        PublicAccount.until(() -> pages.getSupportFragmentManager().findFragmentByTag("SuccessDialogFragmentTag") != null);
        // The saved bytes equal the second item's sample file, so the page on show was saved, not
        // the first. The folder is expected to hold this one file.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/api/sample/media/post2_2.png")),
                Files.readAllBytes(folder.listFiles()[0].toPath()));

        row(feed, 2).findViewById(R.id.hikaye_image).performClick();
        ActivityReelsView reel = PublicAccount.open(ActivityReelsView.class, PublicAccount.next(feed, ActivityReelsView.class));
        assertEquals("@sunny.trails reels", text(reel, R.id.title));
        assertEquals("52K", text(reel, R.id.play_count));
        assertEquals("310", text(reel, R.id.share_count));
        // A reel opened from the feed hides share and delete; the last test shows share working
        // for source "adapter".
        assertEquals(View.GONE, reel.findViewById(R.id.imageViewShare).getVisibility());
        assertEquals(View.GONE, reel.findViewById(R.id.imageViewDelete).getVisibility());
        reel.findViewById(R.id.imageViewVolume).performClick();
        // Clicking volume switches the icon to volume off.
        assertEquals(R.drawable.icon_volume_off, shadowOf(((ImageView) reel.findViewById(R.id.imageViewVolume)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Repeats the same URL once per isVideo flag, so the number of flags sets the number of pages.
     */
    private static ActivityController<ActivityMultiView> album(String url, String... isVideo) {
        Intent pages = new Intent().putStringArrayListExtra("sourcesUrls", new ArrayList<>(Collections.nCopies(isVideo.length, url)))
                .putStringArrayListExtra("isVideo", new ArrayList<>(Arrays.asList(isVideo)));
        return Robolectric.buildActivity(ActivityMultiView.class, pages).setup();
    }

    private static boolean[] released(View page) {
        // A one-element array lets the anonymous listener record the release, since a captured
        // local must be effectively final.
        boolean[] released = {false};
        ((ExoPlayer) ((PlayerView) page.findViewById(R.id.playerView)).getPlayer()).addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerReleased(EventTime eventTime) {
                released[0] = true;
            }
        });
        return released;
    }

    @Test
    public void albumPagesReleaseTheirPlayersAndABrokenPageEndsTheLoading() throws Exception {
        api = PublicAccount.serve();
        ActivityController<ActivityMultiView> videos = album(api.url() + "media/post2_3.mp4", "1", "1");
        // A ViewPager2's first child is its internal RecyclerView, and that list's first child is
        // the first page's view.
        View page = ((RecyclerView) ((ViewPager2) videos.get().findViewById(R.id.viewPager)).getChildAt(0)).getChildAt(0);
        // The listener goes on the player the page holds at first.
        boolean[] first = released(page);
        // The pager binds the page's holder to the other video, as when it recycles it; closing the album ends the last.
        PublicAccount.bindTo(page, 1);
        // After bindTo, the page holds a player again, and this listener goes on that one.
        boolean[] second = released(page);
        // Once the album has been paused, stopped and destroyed, both players must end up
        // released.
        videos.pause().stop().destroy();
        PublicAccount.until(() -> first[0] && second[0]);
        assertTrue(first[0]);
        assertTrue(second[0]);

        // For a missing image and for a missing video alike, the loading dialog must still close.
        album(api.url() + "media/missing.png", "0");
        PublicAccount.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        album(api.url() + "media/missing.mp4", "1");
        PublicAccount.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds a posts answer with the given number of items, thumbnails t0, t1 and so on. It adds a
     * pagination_token only when one is given; for example, page(3, "p2") gives three items and
     * the token p2.
     */
    private static String page(int items, String token) {
        StringBuilder body = new StringBuilder("{\"data\":{\"items\":[");
        for (int i = 0; i < items; i++) {
            body.append(i == 0 ? "" : ",").append("{\"media_name\":\"post\",\"thumbnail_url\":\"t").append(i).append("\"}");
        }
        return body.append("]}").append(token == null ? "" : ",\"pagination_token\":\"" + token + "\"").append("}").toString();
    }

    /** Opens the feed for an account with the given post count and returns how many pages it asked for. */
    private static int pagesAsked(MockWebServer server, int mediaCount) {
        // The request count taken before opening lets the result count only this feed's requests.
        int before = server.getRequestCount();
        // The feed compares the posts it has loaded with this stored post count to decide whether
        // to follow a token.
        Prefs.putInt(UserData.mediaCount, mediaCount);
        ActivityFeed feed = Robolectric.buildActivity(ActivityFeed.class).setup().get();
        PublicAccount.settle(100, () -> false);
        // Checking for at least one post shows the first page arrived, so the request count
        // reflects a working feed.
        assertTrue(count(feed) > 0);
        return server.getRequestCount() - before;
    }

    @Test
    public void pagingStopsAtTheStoredPostCountOrWhenNoTokenIsLeft() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("api.base.url", server.url("/").toString());
        Prefs.putString(UserData.username, "alice");
        try {
            // With 4 posts, the first page loads 3, which is fewer than 4, so the p2 token is
            // followed. The second page brings the total to 6, at least 4, so p3 is never asked
            // for.
            server.enqueue(new MockResponse().setBody(page(3, "p2")));
            server.enqueue(new MockResponse().setBody(page(3, "p3")));
            // 4 posts: the second page reaches the count, so its token is not followed.
            assertEquals(2, pagesAsked(server, 4));
            // The first request, with no token, is skipped; the second must carry the p2 token.
            server.takeRequest();
            assertEquals("/v1.2/posts?username_or_id_or_url=alice&pagination_token=p2", server.takeRequest().getPath());

            server.enqueue(new MockResponse().setBody(page(3, "p2")));
            // 3 posts: the first page holds them all.
            assertEquals(1, pagesAsked(server, 3));
            // The request is taken off the record so that later takeRequest calls see only new
            // ones.
            server.takeRequest();

            server.enqueue(new MockResponse().setBody(page(3, null)));
            // No token: no next page, whatever the count.
            assertEquals(1, pagesAsked(server, 100));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void anAnswerWithoutPostsStillClosesTheLoadingDialog() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("api.base.url", server.url("/").toString());
        Prefs.putString(UserData.username, "alice");
        try {
            // A null data field gives no items to show.
            server.enqueue(new MockResponse().setBody("{\"data\":null}"));
            ActivityFeed feed = Robolectric.buildActivity(ActivityFeed.class).setup().get();
            PublicAccount.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The loading dialog closed, and the grid is still empty.
            assertEquals(0, count(feed));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aSavedReelSharesItsFileAndAReelThatCannotLoadClosesItsLoadingDialog() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "reel.mp4");
        // A one-byte file is enough for sharing; the viewer is opened with source "adapter", which
        // shows the share button.
        Files.write(saved.toPath(), new byte[]{0});
        ActivityReelsView reel = PublicAccount.open(ActivityReelsView.class,
                new Intent().putExtra("videoUrl", saved.toString()).putExtra("source", "adapter"));
        reel.findViewById(R.id.imageViewShare).performClick();
        Intent chooser = shadowOf(reel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared stream is a content URI from the app's file provider for the file's external
        // path.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://profile.analyze.privateaccount.inanalyze.fileprovider/external/reel.mp4", stream.toString());

        api = PublicAccount.serve();
        // A reel that cannot load, opened from another source, must still close its loading
        // dialog.
        PublicAccount.open(ActivityReelsView.class,
                new Intent().putExtra("videoUrl", api.url() + "media/missing.mp4").putExtra("source", "other"));
        PublicAccount.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
