/*
 * Loads the stored user's followers into a vertical list and, once data arrives, may reveal a
 * call-to-action button with a repeating shine effect. onCreate shows the loading dialog and calls
 * getFollowersData. Success goes to showFollowers, which fills the list and dismisses the dialog.
 * Failure goes to handleApiError, which schedules getFollowersData again on the main-thread
 * handler until the retries run out. The pending retries and the shine executor started in
 * showFollowers are both stopped in onDestroy.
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

public class ActivityFollowers extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FollowersAdapter adapter;
    private ArrayList<FollowersResponse.Item> followersList = new ArrayList<>();
    /**
     * Used only for delayed retries, so onDestroy can drop every pending one with a single call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RelativeLayout goPremiumButton;
    private ImageView shineAnimationView;
    /**
     * Counts retries for the whole life of the screen: with MAX_RETRIES at 3, the fourth error in
     * total ends retrying.
     */
    private int retryCount = 0;
    private final int MAX_RETRIES = 3;
    /**
     * Created only when showFollowers reveals the button, so it stays null on every other path;
     * onDestroy checks for that.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        Tools.setStoryBackground(this);
        ImageView profileBackground = findViewById(R.id.profileBackground);
        TextView titleText = findViewById(R.id.storiesTitle);
        String formattedUsername = "@" + Prefs.getString(UserData.username);
        titleText.setText(getString(R.string.followers_title, formattedUsername));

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
        // Shown before the first request. Every branch of showFollowers dismisses it, and so does
        // the final error branch of handleApiError.
        DialogHelper.showLoadingDialog(this);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new FollowersAdapter(followersList, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        getFollowersData();
        LinearLayout infoLayout = findViewById(R.id.infoLyt);

        // The info layout shows only when neither check holds and the stored follower count is at
        // least 50: a count of 49 hides it, 50 shows it.
        if (Tools.isPremium()) {
            infoLayout.setVisibility(View.GONE);
        } else if (Tools.inReview()) {
            infoLayout.setVisibility(View.GONE);
        } else if (Prefs.getInt(UserData.followerCount) < 50) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
        }

        ImageView go_premium = findViewById(R.id.goPremium);
        if (Tools.inReview() || Tools.isPremium()) {
            go_premium.setVisibility(View.GONE);
        }
        go_premium.setOnClickListener(view -> {
            Tools.getRandomPaywall(ActivityFollowers.this);
        });

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> finish());

        // Kept in a field because showFollowers, running later from the callback, sets its
        // visibility, animation and click handling.
        goPremiumButton = findViewById(R.id.selectUserButton);
    }

    private void getFollowersData() {
        InstagramApiManager apiManager = new InstagramApiManager();
        // The username is read from prefs on each call, so retries use the value current at that
        // moment.
        apiManager.fetchFollowers(this,Prefs.getString(UserData.username), new InstagramApiManager.FollowersApiCallBack() {
            @Override
            public void onSuccess(FollowersResponse response) {
                showFollowers(response.getData());
            }

            @Override
            public void onError(String error) {
                handleApiError(error);
            }
        });
    }

    private void handleApiError(String error) {
        // Example: the first error sets retryCount to 1 and waits 2000 ms (2^1 × 1000). Once
        // retryCount reaches 3, the next error dismisses the dialog and shows a long error toast
        // instead.
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            // Exponential backoff: 2s, 4s, 8s
            int delay = (int) Math.pow(2, retryCount) * 1000;
            handler.postDelayed(this::getFollowersData, delay);
        } else {
            DialogHelper.dismissLoadingDialog();
            Toasty.error(this, getString(R.string.baglanti_saglanamadi), Toast.LENGTH_LONG).show();
        }
    }

    private void showFollowers(FollowersResponse.Data data) {
        // Both data and its items must be non-null. Otherwise the dialog is dismissed and an error
        // dialog is shown instead of a list.
        if (data != null && data.getItems() != null) {
            // Clearing first means a repeated success replaces the list rather than appending to
            // it.
            followersList.clear();
            followersList.addAll(data.getItems());
            adapter.notifyDataSetChanged();
            DialogHelper.dismissLoadingDialog();
            // When isPremium is true, the button keeps the visibility the layout gives it and no
            // shine timer starts.
            if (Tools.isPremium()) {
                return;
            }
            if (Tools.inReview()) {
                goPremiumButton.setVisibility(View.GONE);
                return;
            }
            // Because the premium and review checks above return first, and 49 is one less than
            // 50, this runs exactly when onCreate made the info layout visible.
            if (Prefs.getInt(UserData.followerCount) > 49) {
                // The button starts transparent and 100 px lower, so the animation below fades it
                // in while sliding it up to its laid-out place over 500 ms.
                goPremiumButton.setAlpha(0f);
                goPremiumButton.setTranslationY(100f);
                goPremiumButton.setVisibility(View.VISIBLE);
                // The zero-delay post runs the animation on a later pass of the main loop, after
                // the visibility change above is applied.
                goPremiumButton.postDelayed(() -> goPremiumButton.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(500)
                        .start(), 0);
                shineAnimationView = findViewById(R.id.shine);
                goPremiumButton.setOnClickListener(view -> Tools.getRandomPaywall(this));
                mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                // The first shine comes after 2 seconds, then 2 seconds after each run ends. The
                // task runs on the executor's own thread, so it hands shineStart to the UI thread.
                mScheduledExecutorService.scheduleWithFixedDelay(() -> runOnUiThread(ActivityFollowers.this::shineStart), 2, 2, TimeUnit.SECONDS);
            }
        } else {
            DialogHelper.dismissLoadingDialog();
            Tools.showDialogError(ActivityFollowers.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retries and the shine timer hold this screen; they end with it.
        handler.removeCallbacksAndMessages(null);
        if (mScheduledExecutorService != null) {
            // Interrupts the executor so no further shine is posted to the destroyed screen.
            mScheduledExecutorService.shutdownNow();
        }
    }

    private void shineStart() {
        // Moves the shine across by the button's width plus its own, so it fully crosses the
        // button; a 300 px button and a 40 px shine give a 340 px move. Because fillAfter is
        // false, it snaps back to its start after 700 ms.
        Animation mAnimation = new TranslateAnimation(0, goPremiumButton.getWidth() + shineAnimationView.getWidth(), 0, 0);
        mAnimation.setDuration(700);
        mAnimation.setFillAfter(false);
        mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(mAnimation);
    }
}
