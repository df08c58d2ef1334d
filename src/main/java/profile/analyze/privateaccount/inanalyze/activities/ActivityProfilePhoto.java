/*
 * Shows the stored profile picture full screen and lets the user swap it for the HD version and
 * then save that version. onCreate reads two URLs from Prefs into urls and loads the first into
 * the PhotoView while a loading dialog is showing. It also starts a single-thread timer that
 * replays the shine sweep across the download button. The button works in two stages, switched by
 * hasLoadedFullHd: the first tap loads the HD image through loadFullHd, and each later tap hands
 * the HD URL to ImageDownloader. onDestroy stops the timer.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.downloader.ImageDownloader;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityProfilePhoto extends AppCompatActivity {

    /**
     * Holds exactly two entries, added in onCreate: index 0 is the standard picture and index 1 is
     * the HD one, which loadFullHd and the download branch both read.
     */
    private List<String> urls;
    private RelativeLayout load_full_hd;
    private ImageView shineAnimationView;
    private TextView improve_text;
    /**
     * Set on the first tap, which turns every later tap into a download.
     */
    private boolean hasLoadedFullHd = false;
    private ScheduledExecutorService executorService;
    /**
     * Loads the HD URL into the same PhotoView, replacing the standard image. Both listener
     * callbacks close the dialog that the button tap opened, and returning false lets Glide still
     * deliver the image or the error to the view. The label changes as soon as the request is
     * issued, not when it finishes.
     */
    private void loadFullHd() {
        Glide.with(this)
                .load(urls.get(1))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        DialogHelper.dismissLoadingDialog();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        DialogHelper.dismissLoadingDialog();
                        return false;
                    }
                })
                .into(photoView);
        improve_text.setText(R.string.download);
    }
    /**
     * Example: with a 300 px button and a 60 px shine, the shine slides 360 px, so it fully leaves
     * the button. Because fill-after is off, it returns to its start when the 700 ms run ends,
     * ready for the next tick.
     */
    private void shineStart(){

        // Calculate the distance to move the shineAnimationView along the x-axis
        float translationX = load_full_hd.getWidth() + shineAnimationView.getWidth();

        // Create a TranslateAnimation object
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, translationX, // Start and end X coordinates
                0, 0  // Start and end Y coordinates
        );
        translateAnimation.setDuration(700);

        translateAnimation.setFillAfter(false);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Apply the animation to the shineAnimationView
        shineAnimationView.startAnimation(translateAnimation);


    }



    private PhotoView photoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo);

        Tools.setPhotoViewStatusBar(ActivityProfilePhoto.this);
        photoView = findViewById(R.id.photo_view);

        urls = new ArrayList<>();
        urls.add(Prefs.getString(UserData.profilePicUrl));
        urls.add(Prefs.getString(UserData.profilePicUrlHd));

        // Closed by the listener below, whether the load succeeds or fails.
        DialogHelper.showLoadingDialog(ActivityProfilePhoto.this);

        ImageView back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(view -> {
            finish();
        });

        load_full_hd = findViewById(R.id.downloadBtn);
        shineAnimationView = findViewById(R.id.shine);
        improve_text = findViewById(R.id.improve_text);
        executorService = Executors.newSingleThreadScheduledExecutor();
        // The task runs on the executor's own thread, so it only posts shineStart to the UI
        // thread. The first run comes after 2 s, and each later run comes 2 s after the previous
        // post returns.
        executorService.scheduleWithFixedDelay(() -> runOnUiThread(this::shineStart), 2, 2, TimeUnit.SECONDS);

        Glide.with(this)
                .load(urls.get(0))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        DialogHelper.dismissLoadingDialog();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        DialogHelper.dismissLoadingDialog();
                        return false;
                    }
                })
                .into(photoView);

        load_full_hd.setOnClickListener(view -> {
            if (!hasLoadedFullHd) {
            DialogHelper.showLoadingDialog(ActivityProfilePhoto.this);
            // The flag is set at once, not when loadFullHd runs, so a second tap within the 1700
            // ms wait already takes the download branch.
            new Handler(Looper.getMainLooper()).postDelayed(this::loadFullHd, 1700);
            // Next click downloads the Full HD photo instead of loading it
            hasLoadedFullHd = true;
        } else {
            // ImageDownloader takes a list, so the single HD URL is wrapped in one. The username
            // and the "story_" prefix are passed with it, and the completion callback does
            // nothing.
            ArrayList<String> list = new ArrayList<>();
            list.add(urls.get(1));
            ImageDownloader downloader = new ImageDownloader(ActivityProfilePhoto.this,
                    Prefs.getString(UserData.username),
                    "story_",
                    list, () -> {

            });

            downloader.downloadAndSaveImages();
        }
        });

        TextView title = findViewById(R.id.title);
        title.setText("@" + Prefs.getString(UserData.username) + " " + getString(R.string.pp_title));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shine timer holds this screen; it stops with it.
        executorService.shutdownNow();
    }

}
