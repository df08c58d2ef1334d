package profile.analyze.privateaccount.inanalyze.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.downloader.ImageDownloader;
import profile.analyze.privateaccount.inanalyze.downloader.VideoDownloader;
import profile.analyze.privateaccount.inanalyze.helper.ProgressViewStory;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityStoryViewer extends AppCompatActivity implements ProgressViewStory.StoriesListener {

    private static final long PRESS_LIMIT = 500L;
    private static final long STORY_DURATION_IMAGE = 3500L;

    private ImageView image, profilePhoto, shineAnimationView;
    private TextView viewerCounts;
    private RelativeLayout imageLyt, download_full;
    private ProgressViewStory storiesProgressView;
    private VideoView videoView;
    private TextView timeAgo;
    private RelativeLayout storyBottomNumbers;
    private String createDate;
    private TextView username;
    private String itemType, itemUrl, thumbnail;
    private boolean isVideo;
    private int counter = 0;
    private long pressTime = 0L;
    private Dialog loading;
    private ScheduledExecutorService shineScheduler;

    private final View.OnTouchListener onTouchListener = this::handleTouch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_viewer);

        Tools.setStoryBackground(this);

        initializeViews();
        setIntentData();
        showLoadingDialog();

        View stories = findViewById(R.id.stories);
        stories.setClipToOutline(true);
        stories.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10);
            }
        });
    }

    private void initializeViews() {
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
        shineScheduler.scheduleWithFixedDelay(() -> runOnUiThread(this::startShineAnimation), 2, 2, TimeUnit.SECONDS);

        if (Tools.inReview() || Tools.isPremium()) {
            storyBottomNumbers.setVisibility(View.GONE);
        }

        ImageView closeStory = findViewById(R.id.closeStory);
        closeStory.setOnClickListener(view -> {
            finish();
        });

        videoView.setClipToOutline(true);
        image.setClipToOutline(true);
        imageLyt.setClipToOutline(true);

        LinearLayout showListButton = findViewById(R.id.showListButton);
        showListButton.setOnClickListener(view -> {
            Tools.getRandomPaywall(this);
        });
    }

    private void adjustVideoViewSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        videoView.setLayoutParams(layoutParams);
    }

    private void showLoadingDialog() {
        if (loading == null || !loading.isShowing()) {
            loading = new Dialog(this);
            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loading.setContentView(R.layout.dialog_loading);
            if (loading.getWindow() != null) {
                loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            loading.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    private void setIntentData() {
        Intent intent = getIntent();
        thumbnail = intent.getStringExtra("thumbnail");
        itemUrl = intent.getStringExtra("itemList");
        itemType = intent.getStringExtra("typeList");
        createDate = intent.getStringExtra("get_date");

        if (intent.getStringExtra("get_date") != null) {
            createDate = intent.getStringExtra("get_date");
            String timeAgoText = Tools.getDateAgo(createDate);
            timeAgo.setText(timeAgoText + " " + getString(R.string.ago));
        } else {
            timeAgo.setVisibility(View.GONE);
        }

        isVideo = isVideoItem();
        displayContent(itemUrl);
        (isVideo ? videoView : image).setOnTouchListener(onTouchListener);

        download_full.setOnClickListener(view -> downloadContent(itemUrl));

        showViewerCounts();
    }

    private static double calculateBaseViewers(int followers) {
        double viewerRatio;

        if (followers >= 0 && followers <= 50) {
            viewerRatio = 0.75;
        } else if (followers >= 51 && followers <= 100) {
            viewerRatio = 0.70;
        } else if (followers >= 101 && followers <= 250) {
            viewerRatio = 0.68;
        } else if (followers >= 251 && followers <= 500) {
            viewerRatio = 0.65;
        } else if (followers >= 501 && followers <= 1000) {
            viewerRatio = 0.63;
        } else if (followers >= 1001 && followers <= 2500) {
            viewerRatio = 0.60;
        } else if (followers >= 2501 && followers <= 5000) {
            viewerRatio = 0.58;
        } else if (followers >= 5001 && followers <= 10000) {
            viewerRatio = 0.55;
        } else if (followers >= 10001 && followers <= 25000) {
            viewerRatio = 0.53;
        } else if (followers >= 25001 && followers <= 50000) {
            viewerRatio = 0.51;
        } else if (followers >= 50001 && followers <= 100000) {
            viewerRatio = 0.49;
        } else if (followers >= 100001 && followers <= 250000) {
            viewerRatio = 0.47;
        } else if (followers >= 250001 && followers <= 500000) {
            viewerRatio = 0.45;
        } else if (followers >= 500001 && followers <= 1000000) {
            viewerRatio = 0.43;
        } else {
            viewerRatio = 0.40;
        }

        return followers * viewerRatio;
    }

    private static double adjustForMediaCount(double baseViewers, int mediaCount) {
        double adjustedViewers;

        if (mediaCount >= 0 && mediaCount <= 50) {
            adjustedViewers = 0.9 * baseViewers;
        } else if (mediaCount >= 51 && mediaCount <= 100) {
            adjustedViewers = 0.93 * baseViewers;
        } else if (mediaCount >= 101 && mediaCount <= 200) {
            adjustedViewers = 0.97 * baseViewers;
        } else {
            adjustedViewers = 1.05 * baseViewers;
        }

        return adjustedViewers;
    }

    private static int addRandomSpread(double adjustedViewers) {
        Random random = new Random();
        int result = (int) Math.round(adjustedViewers);

        int length = String.valueOf(result).length();

        switch (length) {
            case 2:
                result += 0 + random.nextInt(6);
                break;
            case 3:
                result += 20 + random.nextInt(31);
                break;
            case 4:
                result += 100 + random.nextInt(402);
                break;
            case 5:
                result += 503 + random.nextInt(499);
                break;
            case 6:
                result += 5004 + random.nextInt(5001);
                break;
            default:
                break;
        }

        return result;
    }

    public static String calculateResult(int followers, int mediaCount) {
        double baseViewers = calculateBaseViewers(followers);
        double adjustedViewers = adjustForMediaCount(baseViewers, mediaCount);
        int result = addRandomSpread(adjustedViewers);
        return String.valueOf(result);
    }

    private void showViewerCounts() {
        String viewerCount = Tools.prettyCount(calculateResult(Prefs.getInt(UserData.followerCount), Prefs.getInt(UserData.mediaCount)));

        if (Tools.isPremium()) {
            viewerCounts.setText(viewerCount + " accounts");
        } else {
            String premiumText = Tools.formatCountsForNonPremium(viewerCount);
            premiumText += " " + getString(R.string.accounts);
            viewerCounts.setText(premiumText);
        }
    }

    private void displayContent(String url) {
        if (isVideo) {
            showVideoView();
            playVideo(url);
        } else {
            showImageView();
            loadImage(url);
        }
    }

    private void showImageView() {
        videoView.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        imageLyt.setVisibility(View.VISIBLE);
        if (!Tools.inReview() && !Tools.isPremium()) {
            storyBottomNumbers.setVisibility(View.VISIBLE);
        } else {
            storyBottomNumbers.setVisibility(View.GONE);
        }
    }

    private void showVideoView() {
        image.setVisibility(View.GONE);
        imageLyt.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        if (!Tools.inReview() && !Tools.isPremium()) {
            storyBottomNumbers.setVisibility(View.VISIBLE);
        } else {
            storyBottomNumbers.setVisibility(View.GONE);
        }
    }

    private void playVideo(String url) {
        Uri videoUri = Uri.parse(url);
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(mp -> {
            dismissLoadingDialog();
            setupStoryProgressView();
            videoView.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            dismissLoadingDialog();
            return true;
        });
    }

    private void loadImage(String url) {
        Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        dismissLoadingDialog();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        dismissLoadingDialog();
                        setupStoryProgressView();
                        return false;
                    }
                })
                .into(image);
    }

    private void setupStoryProgressView() {
        storiesProgressView.setStoriesCount(1);
        storiesProgressView.setStoriesListener(this);
        storiesProgressView.setStoryDuration(isVideo ? videoView.getDuration() : STORY_DURATION_IMAGE);
        storiesProgressView.startStories();
    }

    private void downloadContent(String url) {
        storiesProgressView.pause();
        if (isVideo) {
            downloadAndSaveVideos(url);
        } else {
            downloadAndSaveImages(url);
        }
    }

    private void downloadAndSaveImages(String url) {
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(url);
        ImageDownloader downloader = new ImageDownloader(
                this,
                Prefs.getString(UserData.username),
                "story_",
                imageUrls,
                () -> {
                    storiesProgressView.resume();
                }
        );
        downloader.downloadAndSaveImages();
    }

    private void downloadAndSaveVideos(String url) {
        VideoDownloader downloader = new VideoDownloader(
                this,
                Prefs.getString(UserData.username),
                "story_",
                url,
                thumbnail,
                new VideoDownloader.VideoDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        storiesProgressView.resume();
                    }

                    @Override
                    public void onDownloadFailure() {
                        storiesProgressView.resume();
                    }
                }
        );
        downloader.downloadAndSaveVideo();
    }

    @Override
    protected void onResume() {
        storiesProgressView.resume();
        if (isVideo) {
            videoView.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        storiesProgressView.destroy();
        shineScheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onNext() {
    }

    @Override
    public void onPrev() {
    }

    @Override
    public void onComplete() {
        finish();
    }

    private boolean isVideoItem() {
        return "video".equals(itemType);
    }

    private boolean handleTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                toggleContentVisibility(false);
                return false;

            case MotionEvent.ACTION_UP:
                long currentTime = System.currentTimeMillis();
                toggleContentVisibility(true);
                return PRESS_LIMIT < currentTime - pressTime;
        }
        return false;
    }

    private void toggleContentVisibility(boolean isVisible) {
        download_full.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!Tools.inReview() && !Tools.isPremium()) {
            storyBottomNumbers.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } else {
            storyBottomNumbers.setVisibility(View.GONE);
        }
        storiesProgressView.resume();
        if (isVideo && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    private void startShineAnimation() {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                download_full.getWidth() + shineAnimationView.getWidth(),
                0,
                0
        );
        animate.setDuration(700);
        animate.setFillAfter(false);
        animate.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(animate);
    }
}
