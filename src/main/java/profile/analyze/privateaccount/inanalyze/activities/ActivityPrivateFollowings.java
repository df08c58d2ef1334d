package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.CloseFriendsAdapter;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityPrivateFollowings extends AppCompatActivity {
    private RecyclerView recyclerView;
    private CloseFriendsAdapter adapter;
    private RelativeLayout goPremiumButton;
    private RelativeLayout goRocket;
    private ImageView shineAnimationView;
    private ImageView rocketAnimationView;
    private List<String> nameList;
    private List<String> usernameList;
    private List<String> profileImageList;
    private ScheduledExecutorService shineScheduler;

    private void generateRandomUsers() {
        String[] names = {"Ahmet", "Mehmet", "Ayşe", "Fatma", "Ali", "Hasan", "Zeynep", "Elif", "Burak", "Ebru", "Selin", "Mert", "Cem", "Deniz", "Seda", "Kaan", "Yusuf", "Berk", "Melisa", "Can", "Emre", "Buse", "Ege", "İrem"};
        String[] surnames = {"Yılmaz", "Demir", "Şahin", "Çelik", "Kaya", "Öztürk", "Aydın", "Eren", "Aksoy", "Koç", "Yıldırım", "Kurt", "Tekin", "Polat", "Karaca", "Sağlam"};
        Random random = new Random();

        nameList = new ArrayList<>();
        usernameList = new ArrayList<>();
        profileImageList = new ArrayList<>();

        Set<Integer> usedImageNumbers = new HashSet<>();

        for (int i = 0; i < 20; i++) {
            String name = names[random.nextInt(names.length)];
            String surname = surnames[random.nextInt(surnames.length)];
            String fullName = name + " " + surname;
            nameList.add(fullName);

            String username = fullName.toLowerCase().replace(" ", "") + random.nextInt(100);
            usernameList.add(username);

            int imageNum;
            do {
                imageNum = random.nextInt(39) + 1; // 1-39 arası
            } while (usedImageNumbers.contains(imageNum));
            usedImageNumbers.add(imageNum);

            profileImageList.add("image" + imageNum);
        }
    }

    private void shineStart() {
        TranslateAnimation shineAnimation = new TranslateAnimation(
                0, goPremiumButton.getWidth() + shineAnimationView.getWidth(),
                0, 0);
        shineAnimation.setDuration(700);
        shineAnimation.setFillAfter(false);
        shineAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(shineAnimation);
    }

    private void shineStartRocket() {
        TranslateAnimation shineAnimation = new TranslateAnimation(
                0, goRocket.getWidth() + rocketAnimationView.getWidth(),
                0, 0);
        shineAnimation.setDuration(700);
        shineAnimation.setFillAfter(false);
        shineAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rocketAnimationView.startAnimation(shineAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);

        Tools.setStoryBackground(this);

        ImageView profileBackground = findViewById(R.id.profileBackground);
        TextView storiesTitle = findViewById(R.id.storiesTitle);
        storiesTitle.setText(getString(R.string.followings_title, "@" + Prefs.getString(UserData.username)));

        RequestOptions requestOptions = new RequestOptions()
                .transform(new BlurTransformation(25, 1));

        Glide.with(this)
                .load(Prefs.getString(UserData.profilePicUrlHd))
                .apply(requestOptions)
                .into(profileBackground);

        View decorView = getWindow().getDecorView();

        ViewGroup rootView = decorView.findViewById(android.R.id.content);

        Drawable windowBackground = decorView.getBackground();

        BlurView blurView = findViewById(R.id.top_bar);

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);

        Tools.setupBlurViewWithStroke(blurView, 36, 0xFF111115, 4);

        LinearLayout infoLyt = findViewById(R.id.infoLyt);
        infoLyt.setVisibility(View.GONE);

        ImageView goPremium = findViewById(R.id.goPremium);

        if (Tools.isPremium())
        {
            goPremium.setVisibility(View.GONE);
        }

        goPremium.setOnClickListener(v -> Tools.getRandomPaywall(this));

        ImageView back_button = findViewById(R.id.back_button);

        back_button.setOnClickListener( v -> {
            finish();
        });

        DialogHelper.showLoadingDialog(this);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {

            DialogHelper.dismissLoadingDialog();

            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            generateRandomUsers();

            adapter = new CloseFriendsAdapter(this, nameList, usernameList, profileImageList);
            recyclerView.setAdapter(adapter);

            if (!Tools.isPremium())
            {
                RelativeLayout privatePremiumLayout = findViewById(R.id.privatePremiumLayout);
                privatePremiumLayout.setAlpha(0f);
                privatePremiumLayout.setTranslationY(100);
                privatePremiumLayout.setVisibility(View.VISIBLE);
                privatePremiumLayout.postDelayed(() -> {
                    privatePremiumLayout.animate()
                            .alpha(1f)
                            .translationY(0)
                            .setDuration(500)
                            .start();
                }, 900);

                goPremiumButton = findViewById(R.id.selectUserButton);
                shineAnimationView = findViewById(R.id.shine);

                goPremiumButton.setOnClickListener(v -> Tools.getRandomPaywall(this));

                shineScheduler = Executors.newSingleThreadScheduledExecutor();
                shineScheduler.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                            shineStart();
                        });
                    }
                }, 2, 2, TimeUnit.SECONDS);
            } else {

                RelativeLayout waitingLayout = findViewById(R.id.layout_waiting);
                waitingLayout.setAlpha(0f);
                waitingLayout.setTranslationY(100);
                waitingLayout.setVisibility(View.VISIBLE);
                waitingLayout.postDelayed(() -> {
                    waitingLayout.animate()
                            .alpha(1f)
                            .translationY(0)
                            .setDuration(500)
                            .start();
                }, 900);

                TextView textWaitingDescription = findViewById(R.id.waitingDescription);
                String text = String.format(getString(R.string.waiting_description), "@" + Prefs.getString(UserData.username));
                textWaitingDescription.setText(text);

                goRocket = findViewById(R.id.goRocket);
                rocketAnimationView = findViewById(R.id.shineRocket);

                if (!Tools.isBuyer())
                {
                    shineScheduler = Executors.newSingleThreadScheduledExecutor();
                    shineScheduler.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                shineStartRocket();
                            });
                        }
                    }, 2, 2, TimeUnit.SECONDS);

                    goRocket.setOnClickListener(v -> {
                        startActivity(new Intent(this, ActivityPaywallRocket.class));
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
        if (shineScheduler != null) {
            shineScheduler.shutdownNow();
        }
    }
}
