/*
 * Drives the media screens end to end on Robolectric: the post and reel screens download media,
 * then the photo viewer and video player open, share and delete the saved file. Each test starts
 * the sample API server and points both external storage and the public media folders at one
 * temporary directory. Downloaded files therefore land under that directory in Pictures or Movies,
 * inside a Profile Analyzer folder. Download outcomes are read from the fragments tagged for the
 * progress and success dialogs. Lifecycle tests stop a screen mid-download and check the outcome
 * it shows after it resumes.
 */
package profile.analyze.privateaccount.inanalyze.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import apistandin.ApiStandIn;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.activities.ActivityPostView;
import profile.analyze.privateaccount.inanalyze.activities.ActivityReelsView;
import profile.analyze.privateaccount.inanalyze.activities.ActivityStoryViewer;
import profile.analyze.privateaccount.inanalyze.activities.PublicAccount;
import profile.analyze.privateaccount.inanalyze.viewer.ActivityPhotoView;
import profile.analyze.privateaccount.inanalyze.viewer.ActivityVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    // The saved file's name: the username, the kind, the minute it was saved, then 8 digits of which the first is 0.
    private static final String NAME = "sunny\\.trails_post_\\d\\d-[A-Za-z]{3}-\\d{4}_\\d\\d-\\d\\d_0\\d{7}";
    /**
     * Created during class initialisation, where the checked IOException cannot propagate, so
     * storage() turns a failure into an AssertionError.
     */
    private static final Path STORAGE = storage();

    private ApiStandIn api;

    private static Path storage() {
        try {
            return Files.createTempDirectory("storage");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each test builds its media URLs from api.url(), so the server has to be running before any
     * screen is opened.
     */
    @Before
    public void setUp() throws Exception {
        // As on a device, the public Pictures and Movies folders lie in the external storage the FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        api = PublicAccount.serve();
    }

    @After
    public void tearDown() {
        // Stops the server and clears the base URL property, so the next test starts without a URL
        // that points at a stopped server.
        api.stop();
        System.clearProperty("api.base.url");
    }

    private static File[] saved(String folder) {
        // listFiles returns null while the folder does not exist yet, as it does before any
        // download; the empty array lets callers check length 0 instead of throwing.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(folder), "Profile Analyzer").listFiles();
        return files == null ? new File[0] : files;
    }

    private static byte[] media(String name) throws IOException {
        // The path is relative to the working directory, and the bytes are the expected content of
        // a saved file.
        return Files.readAllBytes(Paths.get("stubs/api/sample/media", name));
    }

    private static int icon(Activity activity, int id) {
        // Returns the resource id that the view's current drawable was built from, which lets the
        // player tests tell the volume on and volume off icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedPostPhotoOpensInTheViewerThatSharesAndDeletesIt() throws Exception {
        Intent fromFeed = new Intent().putExtra("photoUrl", api.url() + "media/post1.png").putExtra("like_count", 1520);
        ActivityPostView post = PublicAccount.open(ActivityPostView.class, fromFeed);
        post.findViewById(R.id.downloadBtn).performClick();
        // The wait ends once the success dialog exists and has its view, because the assertions
        // below read widgets from that view.
        PublicAccount.until(() -> done(post));

        File[] files = saved(Environment.DIRECTORY_PICTURES);
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches(NAME + "\\.jpg"));
        // The source is a PNG while the saved name ends in .jpg, yet the bytes must match exactly,
        // so the download stores the bytes unchanged.
        assertArrayEquals(media("post1.png"), Files.readAllBytes(files[0].toPath()));
        View dialog = success(post).getView();
        assertEquals(post.getString(R.string.images_download_success_title), ((TextView) dialog.findViewById(R.id.titleTextView)).getText());
        // The play overlay stays hidden because the saved item is a photo.
        assertEquals(View.GONE, dialog.findViewById(R.id.playImage).getVisibility());

        dialog.findViewById(R.id.buttonTextView).performClick();
        // The success dialog's button hands the viewer the local file path rather than the remote
        // URL.
        Intent open = PublicAccount.next(post, ActivityPhotoView.class);
        assertEquals(files[0].toString(), open.getStringExtra("photoUrl"));
        ActivityPhotoView viewer = PublicAccount.open(ActivityPhotoView.class, open);

        viewer.findViewById(R.id.imageViewShare).performClick();
        // Sharing goes through a chooser, and the stream is on the inner intent it wraps.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI maps the file through the FileProvider's external root, which is why setUp puts
        // the public folders inside external storage; the space in the folder name appears as %20.
        assertEquals("content://profile.analyze.privateaccount.inanalyze.fileprovider/external/Pictures/Profile%20Analyzer/"
                + files[0].getName(), stream.toString());

        viewer.findViewById(R.id.imageViewDelete).performClick();
        assertFalse(files[0].exists());
        assertEquals(viewer.getString(R.string.photo_deleted_successfully), ShadowToast.getTextOfLatestToast());
        // A successful delete closes the viewer, unlike the failures checked in deleteSays.
        assertTrue(viewer.isFinishing());
    }

    private static Fragment success(AppCompatActivity activity) {
        // Stays null until the success dialog has been added to the screen's fragment manager.
        return activity.getSupportFragmentManager().findFragmentByTag("SuccessDialogFragmentTag");
    }

    private static boolean done(AppCompatActivity activity) {
        // The fragment can exist while its view does not, for example while the screen is stopped,
        // so done requires both before treating the dialog as shown.
        return success(activity) != null && success(activity).getView() != null;
    }

    private static boolean downloading(AppCompatActivity activity) {
        // The progress dialog's fragment stays under this tag for as long as the download runs.
        return activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragmentTag") != null;
    }

    @Test
    public void failedPhotoDownloadOffersNoSavedPhoto() {
        // The server has no such file, so the download fails.
        Intent fromFeed = new Intent().putExtra("photoUrl", api.url() + "media/gone.png").putExtra("like_count", 1520);
        ActivityPostView post = PublicAccount.open(ActivityPostView.class, fromFeed);
        post.findViewById(R.id.downloadBtn).performClick();
        PublicAccount.until(() -> !downloading(post));

        assertFalse(downloading(post));
        // A failed download must leave neither the progress dialog nor a success dialog behind.
        assertNull(success(post));
    }

    @Test
    public void downloadsEndingWhileTheAppIsInTheBackgroundShowTheirOutcomeOnReturn() throws Exception {
        Intent fromFeed = new Intent().putExtra("photoUrl", api.url() + "media/post1.png").putExtra("like_count", 1520);
        ActivityController<ActivityPostView> post = Robolectric.buildActivity(ActivityPostView.class, fromFeed).setup();
        post.get().findViewById(R.id.downloadBtn).performClick();
        // Saving state before stopping follows the real order, so the download ends after the
        // screen's state has been saved.
        post.pause().saveInstanceState(new Bundle()).stop();
        // While stopped, the wait only requires the success fragment to exist; its view is checked
        // after the screen resumes.
        PublicAccount.until(() -> success(post.get()) != null);
        post.restart().resume();
        PublicAccount.until(() -> done(post.get()));
        assertFalse(downloading(post.get()));
        assertTrue(done(post.get()));

        // The video's server answers, with a 404, only once the app is in the background.
        MockWebServer server = new MockWebServer();
        // No response is enqueued yet, so the server holds the download's request until one is
        // added.
        Intent story = new Intent().putExtra("itemList", server.url("/story.mp4").toString()).putExtra("typeList", "video");
        ActivityController<ActivityStoryViewer> viewer = Robolectric.buildActivity(ActivityStoryViewer.class, story).setup();
        viewer.get().findViewById(R.id.download_full).performClick();
        viewer.pause().saveInstanceState(new Bundle()).stop();
        server.enqueue(new MockResponse().setResponseCode(404));
        // After a 404 arrives in the background, the progress dialog must be gone, and it must
        // still be gone once the screen resumes.
        PublicAccount.until(() -> !downloading(viewer.get()));
        viewer.restart().resume();
        assertFalse(downloading(viewer.get()));
        server.shutdown();
    }

    @Test
    public void playerThatCannotLoadTheVideoTakesItsLoadingDialogDown() {
        // Both source values are tried, and each player gets a file that does not exist.
        for (String source : new String[]{"adapter", "other"}) {
            PublicAccount.open(ActivityVideoPlayer.class, new Intent().putExtra("videoUrl", new File(STORAGE.toFile(), "gone.mp4").toString())
                    .putExtra("source", source));
            // The latest dialog belongs to the player just opened; it must be dismissed even
            // though loading failed.
            PublicAccount.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(source, ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void savedReelPlaysInThePlayerThatMutesAndDeletesIt() throws Exception {
        Intent fromFeed = new Intent().putExtra("videoUrl", api.url() + "media/reel1.mp4").putExtra("source", "other")
                .putExtra("thumbnail", api.url() + "media/reel1.png");
        ActivityReelsView reel = PublicAccount.open(ActivityReelsView.class, fromFeed);
        reel.findViewById(R.id.downloadBtn).performClick();
        // The wait also requires that the media scanner was asked to scan this exact file, which
        // can happen only after the file has been written.
        PublicAccount.until(() -> saved(Environment.DIRECTORY_MOVIES).length == 1
                && ShadowMediaScannerConnection.getSavedPaths().contains(saved(Environment.DIRECTORY_MOVIES)[0].getAbsolutePath()));

        File video = saved(Environment.DIRECTORY_MOVIES)[0];
        assertTrue(video.getName(), video.getName().matches(NAME + "\\.mp4"));
        assertArrayEquals(media("reel1.mp4"), Files.readAllBytes(video.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("video/mp4"));

        // Once the media scanner has the file, the success dialog's button opens the player on it like this.
        Intent open = new Intent().putExtra("videoUrl", video.toString()).putExtra("source", "adapter");
        ActivityVideoPlayer player = PublicAccount.open(ActivityVideoPlayer.class, open);
        // A player opened with source adapter shows the share button.
        assertEquals(View.VISIBLE, player.findViewById(R.id.imageViewShare).getVisibility());
        player.findViewById(R.id.imageViewVolume).performClick();
        // The player starts with sound on, so the first click mutes and the second click below
        // turns sound back on.
        assertEquals(R.drawable.icon_volume_off, icon(player, R.id.imageViewVolume));
        player.findViewById(R.id.imageViewVolume).performClick();
        assertEquals(R.drawable.icon_volume_on, icon(player, R.id.imageViewVolume));

        player.findViewById(R.id.imageViewDelete).performClick();
        assertFalse(video.exists());
        assertEquals(player.getString(R.string.video_deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /**
     * Clicks delete and checks for the given toast; unlike a successful delete, the viewer must
     * stay open.
     */
    private static void deleteSays(Activity viewer, int message) {
        viewer.findViewById(R.id.imageViewDelete).performClick();
        assertEquals(viewer.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void deletingAMissingOrStuckFileSaysSoAndKeepsTheViewerOpen() throws Exception {
        // Nothing is ever written to this path, so it stays missing.
        File missing = new File(STORAGE.toFile(), "gone.jpg");
        // A folder that is not empty can't be deleted.
        File stuck = Files.createDirectories(STORAGE.resolve("stuck/inner")).getParent().toFile();

        deleteSays(PublicAccount.open(ActivityPhotoView.class, new Intent().putExtra("photoUrl", missing.toString())),
                R.string.photo_not_found);
        // The folder exists but cannot be deleted, which gives the failure message instead of the
        // not-found one.
        deleteSays(PublicAccount.open(ActivityPhotoView.class, new Intent().putExtra("photoUrl", stuck.toString())),
                R.string.photo_deleted_failed);
        deleteSays(PublicAccount.open(ActivityVideoPlayer.class, new Intent().putExtra("videoUrl", missing.toString())
                .putExtra("source", "adapter")), R.string.video_file_not_found);
        deleteSays(PublicAccount.open(ActivityVideoPlayer.class, new Intent().putExtra("videoUrl", stuck.toString())
                .putExtra("source", "adapter")), R.string.video_deleted_failed);
        // Confirms that the failed delete left the folder in place.
        assertTrue(stuck.exists());
    }
}
