package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.CloseFriendsAdapter;
import profile.analyze.privateaccount.inanalyze.db.CloseFriendsDb;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityCloseFriends extends AppCompatActivity {

    private RelativeLayout goPremiumButton, goRocket;
    private ImageView shineAnimationView, rocketAnimationView;
    private RecyclerView recyclerView;
    private CloseFriendsAdapter adapter;
    private CloseFriendsDb db;
    private ScheduledExecutorService scheduler;
    private List<String> nameList, usernameList, profileImageList;

    private void generateRandomUsers() {
        String[] firstNames = {"Ahmet", "Mehmet", "Ay\u015fe", "Fatma", "Ali", "Hasan", "Zeynep", "Elif", "Burak", "Ebru", "Selin", "Mert", "Cem", "Deniz", "Seda", "Kaan", "Yusuf", "Berk", "Melisa", "Can", "Emre", "Buse", "Ege", "\u0130rem"};
        String[] lastNames = {"Y\u0131lmaz", "Demir", "\u015eahin", "\u00c7elik", "Kaya", "\u00d6zt\u00fcrk", "Ayd\u0131n", "Eren", "Aksoy", "Ko\u00e7", "Y\u0131ld\u0131r\u0131m", "Kurt", "Tekin", "Polat", "Karaca", "Sa\u011flam"};

        Random random = new Random();
        nameList = new ArrayList<>();
        usernameList = new ArrayList<>();
        profileImageList = new ArrayList<>();

        HashSet<Integer> usedImageNumbers = new HashSet<>();

        for (int i = 0; i < 20; i++) {
            String firstName = firstNames[random.nextInt(firstNames.length)];
            String lastName = lastNames[random.nextInt(lastNames.length)];
            String fullName = firstName + " " + lastName;
            nameList.add(fullName);

            String username = (fullName.toLowerCase().replace(" ", "") + random.nextInt(100));
            usernameList.add(username);

            int imageNumber;
            do {
                imageNumber = random.nextInt(39) + 1;
            } while (usedImageNumbers.contains(imageNumber));
            usedImageNumbers.add(imageNumber);

            String profileImageResourceName = "image" + imageNumber;
            profileImageList.add(profileImageResourceName);
        }
    }

    private void shineStart() {
        Animation shineAnimation = new TranslateAnimation(
                0,
                goPremiumButton.getWidth() + shineAnimationView.getWidth(),
                0,
                0);
        shineAnimation.setDuration(700);
        shineAnimation.setFillAfter(false);
        shineAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(shineAnimation);
    }

    private void shineStartRocket() {
        Animation shineAnimation = new TranslateAnimation(
                0,
                goRocket.getWidth() + rocketAnimationView.getWidth(),
                0,
                0);
        shineAnimation.setDuration(700);
        shineAnimation.setFillAfter(false);
        shineAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rocketAnimationView.startAnimation(shineAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_friends);
        Tools.setStoryBackground(this);

        ImageView profileBackgroundView = findViewById(R.id.profileBackground);
        TextView storiesTitle = findViewById(R.id.storiesTitle);
        String username = "@" + Prefs.getString(UserData.username);
        String titleText = getString(R.string.close_friends_title, username);
        storiesTitle.setText(titleText);

        String profilePictureUrlHd = Prefs.getString(UserData.profilePicUrlHd);

        RequestOptions requestOptions = new RequestOptions()
                .transform(new BlurTransformation(25, 1));

        Glide.with(this)
                .load(profilePictureUrlHd)
                .apply(requestOptions)
                .into(profileBackgroundView);

        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        BlurView blurView = findViewById(R.id.top_bar);

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);

        Tools.setupBlurViewWithStroke(blurView, 36f, -15658731, 4);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> finish());

        ImageView goPremium = findViewById(R.id.goPremium);
        goPremium.setOnClickListener(v -> Tools.getRandomPaywall(this));

        DialogHelper.showLoadingDialog(this);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            DialogHelper.dismissLoadingDialog();
            db = new CloseFriendsDb(this);
            if (db.hasSavedData()) {
                nameList = db.getSavedNames();
                usernameList = db.getSavedUsernames();
                profileImageList = db.getSavedProfileImages();
            } else {
                generateRandomUsers();
                db.saveCloseFriends(nameList, usernameList, profileImageList);
            }
            adapter = new CloseFriendsAdapter(this, nameList, usernameList, profileImageList);
            recyclerView.setAdapter(adapter);

            if (!Tools.isPremium()) {
                RelativeLayout privatePremiumLayout = findViewById(R.id.privatePremiumLayout);
                privatePremiumLayout.setAlpha(0f);
                privatePremiumLayout.setTranslationY(100f);
                privatePremiumLayout.setVisibility(View.VISIBLE);
                privatePremiumLayout.postDelayed(() -> {
                    privatePremiumLayout.animate()
                            .alpha(1f)
                            .translationY(0f)
                            .setDuration(500)
                            .start();
                }, 900);

                goPremiumButton = findViewById(R.id.selectUserButton);
                shineAnimationView = findViewById(R.id.shine);

                goPremiumButton.setOnClickListener(v -> Tools.getRandomPaywall(this));
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleWithFixedDelay(
                        () -> runOnUiThread(this::shineStart),
                        2,
                        2,
                        TimeUnit.SECONDS);
            } else {
                RelativeLayout layoutWaiting = findViewById(R.id.layout_waiting);
                layoutWaiting.setAlpha(0f);
                layoutWaiting.setTranslationY(100f);
                layoutWaiting.setVisibility(View.VISIBLE);
                layoutWaiting.postDelayed(() -> {
                    layoutWaiting.animate()
                            .alpha(1f)
                            .translationY(0f)
                            .setDuration(500)
                            .start();
                }, 900);

                String username1 = "@" + Prefs.getString(UserData.username);
                String description = String.format(getString(R.string.waiting_description), username1);

                TextView waitingDescription = findViewById(R.id.waitingDescription);
                waitingDescription.setText(description);

                goRocket = findViewById(R.id.goRocket);
                rocketAnimationView = findViewById(R.id.shineRocket);

                if (!Tools.isBuyer()) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                    scheduler.scheduleWithFixedDelay(
                            () -> runOnUiThread(this::shineStartRocket),
                            2,
                            2,
                            TimeUnit.SECONDS);
                    goRocket.setOnClickListener(v -> {
                        Intent intent = new Intent(this, ActivityPaywallRocket.class);
                        startActivity(intent);
                    });
                } else {
                    goRocket.setVisibility(View.INVISIBLE);
                }
            }
        }, 790);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shine timer holds this screen; it stops with it.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }
}
