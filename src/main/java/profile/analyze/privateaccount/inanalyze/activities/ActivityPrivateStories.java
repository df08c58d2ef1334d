package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import java.lang.reflect.Type;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.StoriesAdapterMax;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityPrivateStories extends AppCompatActivity {
	private StoriesAdapterMax storiesAdapterMax;
	private ArrayList<String> thumbnailUrls;
	private ArrayList<String> storyType;
	private ArrayList<String> storyUrls;
	private ArrayList<String> createDate;
	private RelativeLayout goPremiumButton, goRocket;
	private ImageView shineAnimationView, rocketAnimationView;
	private ScheduledExecutorService executorService;
	private String currentUsername;
	private long currentTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stories);
		Tools.setStoryBackground(this);
		ImageView profileBackground = findViewById(R.id.profileBackground);
		TextView storiesTitle = findViewById(R.id.storiesTitle);
		String formattedText = getString(R.string.stories_title, "@" + Prefs.getString(UserData.username));
		storiesTitle.setText(formattedText);

		RequestOptions options = new RequestOptions().transform(new BlurTransformation(25, 1));
		Glide.with(this).load(Prefs.getString(UserData.profilePicUrlHd)).apply(options).into(profileBackground);

		Window window = getWindow();
		View root = window.getDecorView();
		ViewGroup rootView = root.findViewById(android.R.id.content);
		Drawable windowBackground = root.getBackground();

		BlurView blurView = findViewById(R.id.top_bar);
		blurView.setupWith(rootView)
				.setFrameClearDrawable(windowBackground)
				.setBlurRadius(8f);
		Tools.setupBlurViewWithStroke(blurView, 36f, Color.parseColor("#141414"), 4);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);

		currentUsername = Prefs.getString(UserData.username);
		long lastSavedTime = Prefs.getLong("last_story_timestamp", 0);
		String savedUsername = Prefs.getString("saved_story_username", "");
		currentTime = System.currentTimeMillis();

		if (!savedUsername.equals(currentUsername) || (currentTime - lastSavedTime) >= 86400000) {
			selectRandomImages();
		} else {
			loadSavedStories();
		}

		storiesAdapterMax = new StoriesAdapterMax(this, thumbnailUrls, storyType, storyUrls, createDate);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(storiesAdapterMax);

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

			goPremiumButton.setOnClickListener(v -> Tools.getRandomPaywall(ActivityPrivateStories.this));

			executorService = Executors.newSingleThreadScheduledExecutor();
			executorService.scheduleWithFixedDelay(() -> runOnUiThread(this::shineStart), 2, 2, TimeUnit.SECONDS);
		} else {
			RelativeLayout premiumLayout = findViewById(R.id.layout_waiting);
			premiumLayout.setAlpha(0f);
			premiumLayout.setTranslationY(100f);
			premiumLayout.setVisibility(View.VISIBLE);
			premiumLayout.postDelayed(() -> {
				premiumLayout.animate()
						.alpha(1f)
						.translationY(0f)
						.setDuration(500)
						.start();
			}, 900);

			String fullText = String.format(getString(R.string.waiting_description), "@" + Prefs.getString(UserData.username));
			TextView textView = findViewById(R.id.waitingDescription);
			textView.setText(fullText);

			goRocket = findViewById(R.id.goRocket);
			rocketAnimationView = findViewById(R.id.shineRocket);

			if (!Tools.isBuyer()) {
				executorService = Executors.newSingleThreadScheduledExecutor();
				executorService.scheduleWithFixedDelay(() -> {
					runOnUiThread(ActivityPrivateStories.this::shineStartRocket);
				}, 2, 2, TimeUnit.SECONDS);

				goRocket.setOnClickListener(v -> {
					startActivity(new Intent(this, ActivityPaywallRocket.class));
				});
			} else {
				goRocket.setVisibility(View.INVISIBLE);
			}
		}

		ImageView backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(v -> finish());

		ImageView goPremium = findViewById(R.id.goPremium);
		if (Tools.isPremium()) {
			goPremium.setVisibility(View.GONE);
		}
		goPremium.setOnClickListener(v -> Tools.getRandomPaywall(this));
	}

	private void selectRandomImages() {
		thumbnailUrls = new ArrayList<>();
		storyType = new ArrayList<>();
		storyUrls = new ArrayList<>();
		createDate = new ArrayList<>();

		ArrayList<Integer> indices = new ArrayList<>();
		for (int i = 1; i <= 39; i++) {
			indices.add(i);
		}

		Collections.shuffle(indices);

		Random random = new Random();
		int followers = Prefs.getInt(UserData.followerCount);
		int following = Prefs.getInt(UserData.followingCount);
		int mediaCount = Prefs.getInt(UserData.mediaCount);

		int numberOfStories = Tools.estimateActiveStories(followers, following, mediaCount);

		int hoursToSubtract = random.nextInt(21) + 4;
		OffsetDateTime currentDate = OffsetDateTime.now(ZoneOffset.UTC).minusHours(hoursToSubtract);

		for (int i = 0; i < numberOfStories; i++) {
			int randomIndex = indices.get(i);
			int resId = getResources().getIdentifier("story" + randomIndex, "drawable", getPackageName());

			thumbnailUrls.add(String.valueOf(resId));
			storyType.add(random.nextFloat() < 0.6 ? "0" : "1");
			storyUrls.add("private");

			long epochSeconds = currentDate.toEpochSecond();
			createDate.add(String.valueOf(epochSeconds));

			int hoursToAdd = random.nextInt(4) + 1;
			currentDate = currentDate.plusHours(hoursToAdd);
		}
		int closeFriends = Tools.estimateCloseFriends(followers, following, mediaCount);
		addFakeStories(closeFriends);
		saveStories(currentUsername, currentTime);
	}

	private void addFakeStories(int closeFriends) {
		Random random = new Random();
		int numberOfFakeStories = 1;

		if (closeFriends >= 5 && closeFriends < 15) {
			if (random.nextFloat() < 0.3) {
				numberOfFakeStories = 2;
			} else {
				numberOfFakeStories = 1;
			}
		} else if (closeFriends >= 15) {
			double probability = random.nextFloat();
			if (probability < 0.2) {
				numberOfFakeStories = 3;
			} else if (probability < 0.5) {
				numberOfFakeStories = 2;
			} else {
				numberOfFakeStories = 1;
			}
		}

		for (int i = 0; i < numberOfFakeStories; i++) {
			int randomIndex = random.nextInt(29) + 1;
			int resId = getResources().getIdentifier("story" + randomIndex, "drawable", getPackageName());
			if (resId != 0) {
				thumbnailUrls.add(String.valueOf(resId));
			} else {
				thumbnailUrls.add(String.valueOf(R.drawable.icon_place_holder));
			}
			storyUrls.add("close");
			storyType.add(random.nextFloat() < 0.6 ? "0" : "1");
			createDate.add("");
			saveStories(Prefs.getString(UserData.username), System.currentTimeMillis());
		}
	}

	private void loadSavedStories() {
		Gson gson = new Gson();
		String thumbnailJson = Prefs.getString("saved_thumbnail_urls", "[]");
		String storyTypeJson = Prefs.getString("saved_story_types", "[]");
		String storyUrlsJson = Prefs.getString("saved_story_urls", "[]");
		String createDateJson = Prefs.getString("saved_create_dates", "[]");

		Type listType = new TypeToken<ArrayList<String>>() {}.getType();
		thumbnailUrls = gson.fromJson(thumbnailJson, listType);
		storyType = gson.fromJson(storyTypeJson, listType);
		storyUrls = gson.fromJson(storyUrlsJson, listType);
		createDate = gson.fromJson(createDateJson, listType);
	}

	private void saveStories(String username, long timestamp) {
		Gson gson = new Gson();
		Prefs.putString("saved_story_username", username);
		Prefs.putLong("last_story_timestamp", timestamp);
		Prefs.putString("saved_thumbnail_urls", gson.toJson(thumbnailUrls));
		Prefs.putString("saved_story_types", gson.toJson(storyType));
		Prefs.putString("saved_story_urls", gson.toJson(storyUrls));
		Prefs.putString("saved_create_dates", gson.toJson(createDate));
	}

	private void shineStart() {
		int buttonWidth = goPremiumButton.getWidth();
		int toX = buttonWidth + shineAnimationView.getWidth();

		Animation animation = new TranslateAnimation(0, toX, 0, 0);
		animation.setDuration(700);
		animation.setFillAfter(false);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		shineAnimationView.startAnimation(animation);
	}

	private void shineStartRocket() {
		int buttonWidth = goRocket.getWidth();
		int toX = buttonWidth + rocketAnimationView.getWidth();

		Animation animation = new TranslateAnimation(0, toX, 0, 0);
		animation.setDuration(700);
		animation.setFillAfter(false);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		rocketAnimationView.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shine timer holds this screen; it stops with it.
		if (executorService != null) {
			executorService.shutdownNow();
		}
	}
}
