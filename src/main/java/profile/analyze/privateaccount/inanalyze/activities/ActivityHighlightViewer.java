/*
 * Plays one highlight item, either an image or a video named in the Intent extras, full screen
 * with a single story progress bar, and closes when that bar completes. onCreate finds the views
 * and starts a repeating shine animation. setIntentData then chooses the image or video path, and
 * a loading dialog is shown. The Glide ready callback or the VideoView prepared callback dismisses
 * the dialog and only then starts the bar. Pressing the media hides the download button. Tapping
 * download pauses the bar until the downloader reports back.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.downloader.ImageDownloader;
import profile.analyze.privateaccount.inanalyze.downloader.VideoDownloader;
import profile.analyze.privateaccount.inanalyze.helper.ProgressViewStory;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/**
 * Activity for viewing highlight items in a story-like format.
 * Supports both video and image highlights with progress indicators.
 * Manages playback, download functionality, and visual elements.
 */
public class ActivityHighlightViewer extends AppCompatActivity implements ProgressViewStory.StoriesListener
{

    /**
     * A touch held longer than this many milliseconds counts as a long press in handleTouch.
     */
    private static final long PRESS_LIMIT = 500L;

    /**
     * Time an image stays on screen, in milliseconds, before the single progress segment
     * completes.
     */
    private static final long   STORY_DURATION_IMAGE   = 3500L;
    private              ImageView           profilePhoto;
    private              TextView            username;
    private              TextView            timeAgo;
    private              TextView            viewerCounts;
    private              ImageView           image;
    private              VideoView           videoView;
    private              String              thumbnail;
    private              RelativeLayout      download_full;
    private              String              itemUrl;
    private              String              createDate;
    private              RelativeLayout      imageLyt;
    /**
     * Set once in setIntentData; every later choice between image and video reads this flag.
     */
    private              boolean             isVideo;
    private              Dialog              loading;
    private              int                 counter        = 0;
    private              ProgressViewStory   storiesProgressView;
    private              String              itemType;
    private              RelativeLayout      storyBottomNumbers;
    private              ImageView           shineAnimationView;
    private              long                pressTime      = 0L;
    /**
     * Created in initializeViews and shut down in onDestroy, so it stops posting shine runs once
     * the activity is gone.
     */
    private              ScheduledExecutorService shineScheduler;
    /**
     * One listener instance, attached only to whichever of the image or video view is shown.
     */
    private final        View.OnTouchListener onTouchListener = this::handleTouch;

    /**
     * Adjusts video view size to match screen dimensions
     */
    private void adjustVideoViewSize()
    {
        // Sizes the video view to the display's pixel metrics, for example 1080 by 2340 on such a
        // screen.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        ViewGroup.LayoutParams videoViewParams = videoView.getLayoutParams();
        videoViewParams.width = width;
        videoViewParams.height = height;
        videoView.setLayoutParams(videoViewParams);
    }

    /**
     * Dismisses loading dialog if visible
     */
    private void dismissLoadingDialog()
    {
        // loading stays null until showLoadingDialog runs, so calling this earlier, or twice, does
        // nothing.
        if (loading != null && loading.isShowing())
        {
            loading.dismiss();
        }
    }

    /**
     * Displays content based on media type
     *
     * @param url Content URL
     */
    private void displayContent(String url)
    {
        if (isVideo)
        {
            showVideoView();
            playVideo(url);
        }
        else
        {
            showImageView();
            loadImage(url);
        }
    }

    /**
     * Downloads and saves image content
     *
     * @param imageUrl Image URL
     */
    private void downloadAndSaveImages(String imageUrl)
    {
        // ImageDownloader takes a list, so the single URL is wrapped in a one-element list.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(imageUrl);
        // The completion callback resumes the bar that downloadContent paused.
        new ImageDownloader(ActivityHighlightViewer.this, Prefs.getString(UserData.username), "story_", urls, () -> {
            // code to execute after download complete
            storiesProgressView.resume();
        }).downloadAndSaveImages();
    }

    /**
     * Downloads and saves video content
     *
     * @param videoUrl Video URL
     */
    private void downloadAndSaveVideos(String videoUrl)
    {
        // Success and failure both resume the bar, so a failed download does not leave the story
        // paused.
        new VideoDownloader(ActivityHighlightViewer.this, Prefs.getString(UserData.username), "story_", videoUrl, thumbnail, new VideoDownloader.VideoDownloadListener()
        {
            @Override
            public void onDownloadSuccess()
            {
                // code to execute after download complete
                storiesProgressView.resume();
            }

            @Override
            public void onDownloadFailure()
            {
                // code to execute after download failed
                storiesProgressView.resume();
            }
        }).downloadAndSaveVideo();
    }

    /**
     * Handles content download based on type
     *
     * @param url Content URL to download
     */
    private void downloadContent(String url)
    {
        // Pausing first keeps the bar from completing, and closing the activity, while the
        // download runs.
        storiesProgressView.pause();
        if (isVideo)
        {
            downloadAndSaveVideos(url);
        }
        else
        {
            downloadAndSaveImages(url);
        }
    }

    /**
     * Handles touch events: hides the controls while pressed and shows them again on release
     */
    private boolean handleTouch(View view, MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                // Hides the download button while the finger is down. In both directions
                // toggleContentVisibility also resumes the bar and restarts a stopped video.
                toggleContentVisibility(false);
                return false;
            case MotionEvent.ACTION_UP:
                long now = System.currentTimeMillis();
                toggleContentVisibility(true);
                // Returning true consumes the release of a long press. A press at 1000 ms released
                // at 1700 ms gives 700 > 500, so true; a 300 ms tap returns false.
                return PRESS_LIMIT < now - pressTime;
            default:
                return false;
        }
    }

    /**
     * Initializes view components and sets up UI
     */
    private void initializeViews()
    {
        image = findViewById(R.id.image);
        imageLyt = findViewById(R.id.imageLyt);
        videoView = findViewById(R.id.videoView);
        storiesProgressView = findViewById(R.id.stories);
        download_full = findViewById(R.id.download_full);
        shineAnimationView = findViewById(R.id.shine);
        profilePhoto = findViewById(R.id.profilePhoto);
        username = findViewById(R.id.username);
        timeAgo = findViewById(R.id.timeAgo);
        viewerCounts = findViewById(R.id.viewerCounts);
        storyBottomNumbers = findViewById(R.id.storyBottomNumbers);

        Glide.with(this)
             .load(Prefs.getString(UserData.profilePicUrl))
             .placeholder(R.drawable.default_profile_photo)
             .into(profilePhoto);
        username.setText("@" + Prefs.getString(UserData.username));

        adjustVideoViewSize();

        shineScheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run comes after 2 s, then each run comes 2 s after the previous one ends. The
        // work is posted to the UI thread because it animates a view.
        shineScheduler.scheduleWithFixedDelay(() -> {
            runOnUiThread(this::startShineAnimation);
        }, 2, 2, TimeUnit.SECONDS);

        storyBottomNumbers.setVisibility(View.GONE);

        ImageView closeButton = findViewById(R.id.closeStory);
        closeButton.setOnClickListener(v -> finish());

        // Clips each media view to its outline, so a rounded background shape also rounds the
        // picture or video.
        videoView.setClipToOutline(true);
        image.setClipToOutline(true);
        imageLyt.setClipToOutline(true);
    }

    /**
     * Checks if current item is a video
     *
     * @return true if video, false if image
     */
    private boolean isVideoItem()
    {
        // Any other type, including null, is treated as an image.
        return "video".equals(itemType);
    }

    /**
     * Loads image using Glide
     *
     * @param url Image URL
     */
    private void loadImage(String url)
    {
        Glide.with(this).load(url).listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                dismissLoadingDialog();
                // Returning false lets Glide continue its normal handling. On failure only the
                // dialog is dismissed, and the bar is not started.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                dismissLoadingDialog();
                // The bar starts only when the image is ready, so its 3500 ms count display time,
                // not download time.
                setupStoryProgressView();
                return false;
            }
        }).into(image);
    }

    /**
     * Initiates video playback
     *
     * @param url Video URL
     */
    private void playVideo(String url)
    {
        Uri videoUri = Uri.parse(url);
        videoView.setVideoURI(videoUri);

        // getDuration is meaningful only after preparation, which is why the bar is set up here,
        // before playback starts.
        videoView.setOnPreparedListener(mp -> {
            dismissLoadingDialog();
            setupStoryProgressView();
            videoView.start();
        });

        videoView.setOnErrorListener((mp, what, extra) -> {
            dismissLoadingDialog();
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // calls no completion listener.
            return true;
        });
    }

    /**
     * Processes intent data and updates UI
     */
    private void setIntentData()
    {
        Intent intent = getIntent();
        thumbnail = intent.getStringExtra("thumbnail");
        // Each of these keys holds one string for the single item shown.
        itemUrl = intent.getStringExtra("itemList");
        itemType = intent.getStringExtra("typeList");

        timeAgo.setVisibility(View.GONE);
        storyBottomNumbers.setVisibility(View.GONE);

        isVideo = isVideoItem();

        // Loading starts here; the touch listener set next goes only to the view displayContent
        // made visible.
        displayContent(itemUrl);
        (isVideo ? videoView : image).setOnTouchListener(onTouchListener);

        download_full.setOnClickListener(view -> downloadContent(itemUrl));
    }

    /**
     * Configures story progress view
     */
    private void setupStoryProgressView()
    {
        // With one segment, its end triggers onComplete, and onNext and onPrev are never needed.
        storiesProgressView.setStoriesCount(1);
        storiesProgressView.setStoriesListener(this);
        // Video length comes in milliseconds from the prepared VideoView, for example 15000 for a
        // 15 s clip; images get the fixed 3500.
        storiesProgressView.setStoryDuration(isVideo ? videoView.getDuration() : STORY_DURATION_IMAGE);
        storiesProgressView.startStories();
    }

    /**
     * Shows image view and hides video view
     */
    private void showImageView()
    {
        videoView.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        imageLyt.setVisibility(View.VISIBLE);
    }

    /**
     * Displays loading progress dialog
     */
    private void showLoadingDialog()
    {
        // A new dialog is built only when none is showing, so repeated calls never stack dialogs.
        if (loading == null || !loading.isShowing())
        {
            loading = new Dialog(this);
            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loading.setContentView(R.layout.dialog_loading);
            if (loading.getWindow() != null)
            {
                // A transparent window background leaves only the dialog_loading layout visible.
                loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            loading.show();
        }
    }

    /**
     * Shows video view and hides image view
     */
    private void showVideoView()
    {
        image.setVisibility(View.GONE);
        imageLyt.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts shine animation across the download button
     */
    private void startShineAnimation()
    {
        // Slides the shine right by the download button's width plus its own, for example 300 + 60
        // = 360 px, over 700 ms. Because fillAfter is false, it jumps back after each run.
        TranslateAnimation transAnim = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, download_full.getWidth() + shineAnimationView.getWidth(),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0
        );
        transAnim.setDuration(700);
        transAnim.setFillAfter(false);
        transAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(transAnim);
    }

    /**
     * Toggles visibility of content elements
     *
     * @param show true to show, false to hide
     */
    private void toggleContentVisibility(boolean show)
    {
        download_full.setVisibility(show ? View.VISIBLE : View.GONE);
        storiesProgressView.resume();
        // start() is skipped while the clip is already playing.
        if (isVideo && !videoView.isPlaying())
        {
            videoView.start();
        }
    }

    @Override
    public void onComplete()
    {
        // The single progress segment has ended, so the viewer closes itself.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_viewer);
        Tools.setStoryBackground(this);

        initializeViews();
        // initializeViews must run first, because setIntentData uses the views it finds.
        setIntentData();

        // The dialog is shown after loading has been requested; the load callbacks dismiss it.
        showLoadingDialog();
    }

    @Override
    protected void onDestroy()
    {
        dismissLoadingDialog();
        // Stops the bar and the shine scheduler before the activity is torn down, so neither keeps
        // updating its views.
        storiesProgressView.destroy();
        shineScheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onNext()
    {
        // Not implemented
    }

    @Override
    protected void onResume()
    {
        // Resumes the bar, and a video, on every return to the foreground.
        storiesProgressView.resume();
        if (isVideo)
        {
            videoView.start();
        }
        super.onResume();
    }

    @Override
    public void onPrev()
    {
        // Not implemented
    }

}
