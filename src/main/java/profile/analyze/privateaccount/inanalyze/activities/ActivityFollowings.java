/*
 * Lists the accounts the stored user follows and, once data arrives, may reveal a call-to-action
 * button with a repeating shine. It reuses the followers layout and FollowersAdapter, so the view
 * ids and item type match that screen, but its thresholds read the stored following count.
 * onCreate opens the loading dialog and starts getFollowingsData. Results go to showFollowings,
 * and errors go to handleApiError, which posts delayed retries through the main-thread handler.
 * onDestroy cancels those retries and stops the shine executor if one was started.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.FollowersAdapter;
import profile.analyze.privateaccount.inanalyze.connections.FollowersResponse;
import profile.analyze.privateaccount.inanalyze.connections.InstagramApiManager;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityFollowings extends AppCompatActivity {
    private RecyclerView recyclerView;
    private FollowersAdapter adapter;
    /**
     * Given to the adapter in onCreate; showFollowings refills this same list object on each
     * success.
     */
    private ArrayList<FollowersResponse.Item> followingsList = new ArrayList<>();
    /**
     * Main-looper handler that holds only the delayed retry posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RelativeLayout goPremiumButton;
    private ImageView shineAnimationView;
    /**
     * Never reset, so the retry limit applies to the whole visit to this screen, not to each
     * request.
     */
    private int retryCount = 0;
    private final int MAX_RETRIES = 3;
    /**
     * Stays null unless showFollowings reaches the reveal branch.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout as the followers screen, so the title, list and button ids below resolve
        // the same way.
        setContentView(R.layout.activity_followers);
        Tools.setStoryBackground(this);
        ImageView profileBackground = findViewById(R.id.profileBackground);
        TextView titleText = findViewById(R.id.storiesTitle);
        String formattedUsername = "@" + Prefs.getString(UserData.username);
        titleText.setText(getString(R.string.followings_title, formattedUsername));

        RequestOptions options = new RequestOptions().transform(new BlurTransformation(25, 1));
        Glide.with(this)
                .load(Prefs.getString(UserData.profilePicUrlHd))
                .apply(options)
                .into(profileBackground);

        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        BlurView blurView = findViewById(R.id.top_bar);
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);
        Tools.setupBlurViewWithStroke(blurView, 36f, 0xFF111115, 4);
        // Dismissed by showFollowings on every branch, or by handleApiError once retries are
        // exhausted.
        DialogHelper.showLoadingDialog(this);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new FollowersAdapter(followingsList, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        getFollowingsData();
        LinearLayout infoLayout = findViewById(R.id.infoLyt);

        // Example: a following count of 49 hides the info layout, and 50 shows it, unless the
        // premium or review check hides it first.
        if (Tools.isPremium()) {
            infoLayout.setVisibility(View.GONE);
        } else if (Tools.inReview()) {
            infoLayout.setVisibility(View.GONE);
        } else if (Prefs.getInt(UserData.followingCount) < 50) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
        }
        ImageView go_premium = findViewById(R.id.goPremium);
        if (Tools.inReview() || Tools.isPremium()) {
            go_premium.setVisibility(View.GONE);
        }
        go_premium.setOnClickListener(view -> {
            Tools.getRandomPaywall(ActivityFollowings.this);
        });
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> finish());

        // showFollowings reveals and animates this button once data arrives.
        goPremiumButton = findViewById(R.id.selectUserButton);
    }
    /**
     * Each retry builds a new manager and reads the username from prefs again.
     */
    private void getFollowingsData() {
        InstagramApiManager apiManager = new InstagramApiManager();
        // The response uses the followers response type, which is why FollowersAdapter can display
        // it unchanged.
        apiManager.fetchFollowings(this,Prefs.getString(UserData.username), new InstagramApiManager.FollowingsApiCallBack() {
            @Override
            public void onSuccess(FollowersResponse response) {
                showFollowings(response.getData());
            }

            @Override
            public void onError(String error) {
                handleApiError(error);
            }
        });
    }

    /**
     * The error text is not shown; after the last retry the user sees a fixed string resource
     * instead. Example: the second error waits 4000 ms (2^2 × 1000) before fetching again.
     */
    private void handleApiError(String error) {
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            // Exponential backoff: 2s, 4s, 8s
            int delay = (int) Math.pow(2, retryCount) * 1000;
            // Posted on the handler rather than run directly, so onDestroy can cancel a retry that
            // has not fired yet.
            handler.postDelayed(this::getFollowingsData, delay);
        } else {
            DialogHelper.dismissLoadingDialog();
            Toasty.error(this, getString(R.string.baglanti_saglanamadi), Toast.LENGTH_LONG).show();
        }
    }

    private void showFollowings(FollowersResponse.Data data) {
        // A null data or item list counts as failure: the dialog closes and an error dialog
        // appears, and no retry is scheduled.
        if (data != null && data.getItems() != null) {
            followingsList.clear();
            followingsList.addAll(data.getItems());
            adapter.notifyDataSetChanged();
            DialogHelper.dismissLoadingDialog();
            // Premium returns before any button change, so the button keeps its layout visibility.
            if (Tools.isPremium()) {
                return;
            }
            if (Tools.inReview()) {
                goPremiumButton.setVisibility(View.GONE);
                return;
            }
            // The threshold matches onCreate's < 50 test on the same stored count, so the button
            // and the info layout appear together.
            if (Prefs.getInt(UserData.followingCount) > 49) {
                goPremiumButton.setAlpha(0f);
                goPremiumButton.setTranslationY(100f);
                goPremiumButton.setVisibility(View.VISIBLE);
                // The zero-delay post lets the visibility and start values apply before the 500 ms
                // fade and slide-up begins.
                goPremiumButton.postDelayed(() -> goPremiumButton.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(500)
                        .start(), 0);
                shineAnimationView = findViewById(R.id.shine);
                goPremiumButton.setOnClickListener(view -> Tools.getRandomPaywall(this));
                mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                // The 2-second initial delay and the 2-second gap are measured from the end of
                // each run; runOnUiThread moves the animation onto the main thread.
                mScheduledExecutorService.scheduleWithFixedDelay(() -> runOnUiThread(ActivityFollowings.this::shineStart), 2, 2, TimeUnit.SECONDS);            }
        } else {
            DialogHelper.dismissLoadingDialog();
            Tools.showDialogError(ActivityFollowings.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retries and the shine timer hold this screen; they end with it.
        handler.removeCallbacksAndMessages(null);
        if (mScheduledExecutorService != null) {
            // shutdownNow stops the repeating task, so shineStart is not posted after the screen
            // is gone.
            mScheduledExecutorService.shutdownNow();
        }
    }

    private void shineStart() {
        // Example: a 320 px button with a 48 px shine gives a 368 px horizontal move over 700 ms,
        // easing in and out.
        Animation mAnimation = new TranslateAnimation(0, goPremiumButton.getWidth() + shineAnimationView.getWidth(), 0, 0);
        mAnimation.setDuration(700);
        mAnimation.setFillAfter(false);
        mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(mAnimation);
    }
}
