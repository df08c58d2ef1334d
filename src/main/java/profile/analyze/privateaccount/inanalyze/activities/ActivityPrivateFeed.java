/*
 * Shows a grid of posts for the saved username, built not from fetched data but from bundled
 * drawables named post1 to post37 with random like and comment counts. The list is stored as JSON
 * in the "FeedData" preferences, so later visits show the same grid. onCreate sets a blurred
 * profile background and a blurred top bar, then, depending on Tools.isPremium, slides in either a
 * premium prompt with a shining button or a waiting panel with a rocket button. It then reconciles
 * the stored list with UserData.mediaCount, capped at 24 when that count is 37 or more, saves it
 * and gives it to FeedAdapter in a three-column staggered grid. The scheduler drives whichever
 * shine runs and is shut down in onDestroy.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.FeedAdapter;
import profile.analyze.privateaccount.inanalyze.connections.FeedResponse;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityPrivateFeed extends AppCompatActivity {

    private RelativeLayout goPremiumButton;
    private ImageView shineAnimationView;

    private ImageView rocketAnimationView;
    private RelativeLayout goRocket;
    /**
     * Created only for non-premium users or for premium users who are not buyers; otherwise it
     * stays null, which onDestroy checks.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Sweeps the shine across the premium button's width plus its own width in 700 ms, returning
     * to its start afterwards; these views are set only in the non-premium branch.
     */
    private void shineStart() {
        int xFrom = 0;
        int xTo = goPremiumButton.getWidth() + shineAnimationView.getWidth();
        int yFrom = 0;
        int yTo = 0;
        Animation shineAnimation = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
        shineAnimation.setDuration(700);
        shineAnimation.setFillAfter(false);
        shineAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(shineAnimation);
    }

    /**
     * The same 700 ms sweep across the rocket button, started only for premium users who are not
     * buyers.
     */
    private void shineStartRocket() {
        int xFrom = 0;
        int xTo = goRocket.getWidth() + rocketAnimationView.getWidth();
        int yFrom = 0;
        int yTo = 0;
        Animation shineAnimation = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
        shineAnimation.setDuration(700);
        shineAnimation.setFillAfter(false);
        shineAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rocketAnimationView.startAnimation(shineAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        Tools.setStoryBackground(this);

        ImageView profileBackground = findViewById(R.id.profileBackground);
        TextView highlightTitleText = findViewById(R.id.highlightTitleText);
        highlightTitleText.setText(getString(R.string.feed_title, "@" + Prefs.getString(UserData.username)));
        // Blurs the high-resolution profile picture with radius 25 and sampling 1 before showing
        // it as the background.
        RequestOptions requestOptions = new RequestOptions().transform(new BlurTransformation(25, 1));
        Glide.with(this)
                .load(Prefs.getString(UserData.profilePicUrlHd))
                .apply(requestOptions)
                .into(profileBackground);

        final View decorView = getWindow().getDecorView();
        final ViewGroup rootView = decorView.findViewById(android.R.id.content);
        final Drawable windowBackground = decorView.getBackground();
        BlurView topViewContainer = findViewById(R.id.top_bar);
        // The BlurView blurs the activity's content root behind the top bar, clearing each frame
        // with the window background at blur radius 8.
        topViewContainer.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);
        Tools.setupBlurViewWithStroke(topViewContainer, 36, 0xFF141414, 4);


        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.back_button).setOnClickListener((v) -> {
            finish();
        });

        ImageView goPremiumImageView = findViewById(R.id.goPremium);
        // Premium users get the icon hidden, but its click listener is still attached below.
        if (Tools.isPremium()) {
            goPremiumImageView.setVisibility(View.GONE);
        }
        goPremiumImageView.setOnClickListener(v -> {
            Tools.getRandomPaywall(this);
        });

        if (!Tools.isPremium()) {
            RelativeLayout private_premium_layout = findViewById(R.id.privatePremiumLayout);
            // Başlangıçta görünmez ve aşağıda olacaklar
            private_premium_layout.setAlpha(0f);
            private_premium_layout.setTranslationY(100f);

            private_premium_layout.setVisibility(View.VISIBLE);
            int delay = 900;
            // After 900 ms the panel fades from alpha 0 to 1 over 500 ms while rising 100 px into
            // place.
            private_premium_layout.postDelayed(() -> {
                private_premium_layout.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(500)
                        .start();
            }, delay);

            goPremiumButton = findViewById(R.id.selectUserButton);
            shineAnimationView = findViewById(R.id.shine);
            goPremiumButton.setOnClickListener(v -> {
                Tools.getRandomPaywall(ActivityPrivateFeed.this);
            });
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(() -> {
                runOnUiThread(this::shineStart);
            }, 2, 2, TimeUnit.SECONDS);
        } else {
            RelativeLayout layoutWaitingFollows = findViewById(R.id.layout_waiting);
            // Başlangıçta görünmez ve aşağıda olacaklar
            layoutWaitingFollows.setAlpha(0f);
            layoutWaitingFollows.setTranslationY(100f);

            layoutWaitingFollows.setVisibility(View.VISIBLE);
            int delay = 900;
            layoutWaitingFollows.postDelayed(() -> {
                layoutWaitingFollows.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(500)
                        .start();
            }, delay);

            TextView waitingDescription = findViewById(R.id.waitingDescription);
            String username = "@" + Prefs.getString(UserData.username);
            String template = getString(R.string.waiting_description);
            String formattedMessage = String.format(template, username);
            waitingDescription.setText(formattedMessage);

            goRocket = findViewById(R.id.goRocket);
            rocketAnimationView = findViewById(R.id.shineRocket);
            // Non-buyers get the rocket shine and a link to the rocket paywall; buyers have the
            // button made INVISIBLE, so it still takes up its layout space.
            if (!Tools.isBuyer()) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleWithFixedDelay(() -> {
                    runOnUiThread(this::shineStartRocket);
                }, 2, 2, TimeUnit.SECONDS);

                goRocket.setOnClickListener((v) -> {
                    startActivity(new Intent(ActivityPrivateFeed.this, ActivityPaywallRocket.class));
                });
            } else {
                goRocket.setVisibility(View.INVISIBLE);
            }
        }

        // Fetch feed data from last time
        int currentCount = Prefs.getInt(UserData.mediaCount);
        List<FeedResponse.Item> feedList;
        List<FeedResponse.Item> totalFeedList = loadFeedData();
        // First visit (no saved list, or an empty one): the 37 keys are shuffled and the first
        // ones taken, 24 when the count is 37 or more and the count itself otherwise; mediaCount
        // 10 gives 10 random posts, 50 gives 24.
        if (totalFeedList == null || totalFeedList.isEmpty()) {
            feedList = new ArrayList<>();
            Random random = new Random();
            List<String> imageKeys = new ArrayList<>();
            for (int i = 1; i <= 37; i++) {
                imageKeys.add("post" + i);
            }
            int subListSize;
            if (currentCount >= 37) {
                subListSize = 24;
            } else {
                subListSize = currentCount;
            }

            // Rastgele sıralama ve ilk subListSize öğeyi almak için karıştırma
            Collections.shuffle(imageKeys);
            List<String> temporaryImageKeys = imageKeys.subList(0, subListSize);

            for (String key : temporaryImageKeys) {
                // The drawable's resource id is stored as a string in thumbnail_url, and later
                // visits compare by this id; getIdentifier gives 0 for a name with no drawable.
                int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
                FeedResponse.Item item = new FeedResponse.Item();
                item.setThumbnail_url(String.valueOf(resourceId));
                item.setMedia_name("private");
                // Likes fall in 0 to 4999 and comments in 0 to 499, fixed once the list is saved.
                item.setLike_count(random.nextInt(5000));
                item.setComment_count(random.nextInt(500));
                feedList.add(item);
            }
            saveFeedData(feedList);
        } else {
            // The first visit keeps 24 entries for 37 posts or more; later visits keep the same cap.
            if (currentCount >= 37) {
                currentCount = 24;
            }
            // Reconciles only when the saved size differs from the capped count; saved 10 and
            // count now 15 adds 5 new posts, while saved 20 and count 12 keeps the first 12.
            if (totalFeedList.size() != currentCount) {
                // media count değişmiş bu durumda eklenen veya çıkanlara göre bir veri var mı ? yoksa oluştur listeye ekle
                if (currentCount > totalFeedList.size()) {
                    // Eğer MediaCount artmışsa, aradaki fark kadar kullanılmamış öğe ekle
                    int additionalCount = currentCount - totalFeedList.size();
                    List<String> unusedImageKeys = new ArrayList<>();
                    for (int i = 1; i <= 37; i++) {
                        unusedImageKeys.add("post" + i);
                    }
                    // Kayıtlı öğeler kaynak kimliğini tuttuğu için karşılaştırma kimlik üzerinden yapılır
                    List<String> usedThumbnails = totalFeedList.stream().map(FeedResponse.Item::getThumbnail_url).collect(Collectors.toList());
                    // Drops every key whose resource id already appears in the saved list, so
                    // added posts never repeat an existing one.
                    unusedImageKeys.removeIf(key -> usedThumbnails.contains(
                            String.valueOf(getResources().getIdentifier(key, "drawable", getPackageName()))));
                    Collections.shuffle(unusedImageKeys);
                    // Takes at most as many keys as remain unused, so the list ends shorter than
                    // currentCount when fewer than needed are left.
                    List<String> selectedItemList = unusedImageKeys.subList(0, Math.min(additionalCount, unusedImageKeys.size()));
                    // totalFeedList'e seçilen öğeleri ekle
                    feedList = totalFeedList;
                    Random random = new Random();
                    for (String item : selectedItemList) {
                        int resourceId = getResources().getIdentifier(item, "drawable", getPackageName());
                        FeedResponse.Item newItem = new FeedResponse.Item();
                        newItem.setThumbnail_url(String.valueOf(resourceId));
                        newItem.setMedia_name("private");
                        newItem.setLike_count(random.nextInt(5000));
                        newItem.setComment_count(random.nextInt(500));
                        feedList.add(newItem);
                    }
                    // Güncellenmiş feedList'i SharedPreferences'a kaydet
                    saveFeedData(feedList);
                } else {
                    // The kept items retain their saved thumbnails and counts, and only this
                    // shortened view is written back.
                    feedList = totalFeedList.subList(0, currentCount);
                    // Güncellenmiş feedList'i SharedPreferences'a kaydet
                    saveFeedData(feedList);
                }
            } else {
                // media count değişmemiş eskileri kullan değişiklik yapma
                feedList = totalFeedList;
            }
        }

        FeedAdapter feedsAdapter = new FeedAdapter(feedList, this);

        // Three vertical columns in a staggered grid, so items of different heights pack without
        // aligned rows.
        int columns = 3;
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(feedsAdapter);
    }

    /**
     * Serialises the whole list with Gson and overwrites the "feed_list" key; apply writes to disk
     * asynchronously.
     */
    private void saveFeedData(List<FeedResponse.Item> feedList) {
        // Kaydetmek için bir SharedPreference nesnesi başlat
        SharedPreferences sharedPreferences = getSharedPreferences("FeedData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Listeyi JSON formatına çevir
        Gson gson = new Gson();
        String json = gson.toJson(feedList);

        // JSON verisini SharedPreference'a kaydet
        editor.putString("feed_list", json);
        editor.apply();
    }

    /**
     * Returns null when nothing has been saved, because Gson yields null for a null string, and
     * onCreate treats that as the first visit. The anonymous TypeToken subclass keeps the generic
     * List<FeedResponse.Item> type, so Gson builds Item objects rather than maps.
     */
    private List<FeedResponse.Item> loadFeedData() {
        // SharedPreference nesnesi başlat
        SharedPreferences sharedPreferences = getSharedPreferences("FeedData", Context.MODE_PRIVATE);

        // JSON verisini kullanarak listeyi çöz
        Gson gson = new Gson();
        String json = sharedPreferences.getString("feed_list", null);
        return gson.fromJson(json, new TypeToken<List<FeedResponse.Item>>() {
        }.getType());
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
