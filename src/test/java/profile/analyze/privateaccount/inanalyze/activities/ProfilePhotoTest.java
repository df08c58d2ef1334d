/*
 * Robolectric tests of the profile photo screen against ApiStandIn serving the sample data, which
 * each test starts through PublicAccount.serve(). One test opens the screen from the dashboard
 * card. The first press of the download button fetches the HD photo, and a second press saves it
 * into the pictures folder. Another test checks that closing the screen leaves no timer thread
 * running.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static profile.analyze.privateaccount.inanalyze.activities.PublicAccount.text;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import apistandin.ApiStandIn;
import profile.analyze.privateaccount.inanalyze.R;

@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    private ApiStandIn api;

    @After
    public void tearDown() {
        // Stops the server and clears the base-URL property so the next test starts without
        // either.
        api.stop();
        System.clearProperty("api.base.url");
    }

    @Test
    public void cardShowsThePhotoThenTheHdOneWhichTheNextPressDownloads() throws Exception {
        api = PublicAccount.serve();
        ActivityProfilePhoto photo = PublicAccount.fromCard(R.id.goProfilePhoto, ActivityProfilePhoto.class);
        assertEquals("@sunny.trails " + photo.getString(R.string.pp_title), text(photo, R.id.title));
        assertEquals(photo.getString(R.string.improve_quality), text(photo, R.id.improve_text));

        // After the first press the button text changes to the download string.
        photo.findViewById(R.id.downloadBtn).performClick();
        PublicAccount.until(() -> text(photo, R.id.improve_text).equals(photo.getString(R.string.download)));
        assertEquals(photo.getString(R.string.download), text(photo, R.id.improve_text));

        photo.findViewById(R.id.downloadBtn).performClick();
        // The second press saves the file, and the dialog fragment with this tag appears once it
        // has.
        PublicAccount.until(() -> photo.getSupportFragmentManager().findFragmentByTag("SuccessDialogFragmentTag") != null);
        // The download dialog is picked from all shown dialogs as the one holding the lottie view.
        Dialog downloading = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.lottie) != null).findFirst().get();
        assertEquals(photo.getString(R.string.download_images_title), text(downloading.getWindow().getDecorView(), R.id.titleTextView));
        // The downloaders ask for the dialog without its button.
        assertEquals(View.GONE, downloading.findViewById(R.id.goPremiumButton).getVisibility());

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Profile Analyzer");
        File[] saved = folder.listFiles();
        // The saved file must be the only one in the folder, and its bytes must match the sample
        // HD avatar exactly.
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/api/sample/media/avatar_hd.png")), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void closingTheScreenStopsItsShineTimer() throws Exception {
        api = PublicAccount.serve();
        Set<Thread> before = TimedWork.threads();
        // Builds the screen, then has TimedWork compare the live threads against the set taken
        // beforehand.
        TimedWork.assertEndsWith(Robolectric.buildActivity(ActivityProfilePhoto.class).setup(), before);
    }
}
