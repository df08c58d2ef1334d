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
import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.HighlightListAdapter;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityPrivateHighlightList extends AppCompatActivity {
	private ArrayList<String> highlightId, highlightTitle, highlightCoverImage, highlightMediaCount, highlightReelType;
	private HighlightListAdapter highlightListAdapter;
	private RelativeLayout goPremiumButton, goRocket;
	private ImageView shineAnimationView, rocketAnimationView;
	private ScheduledExecutorService executorService;
	private final Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_highlight_list);
		Tools.setStoryBackground(this);
		ImageView profileBackground = findViewById(R.id.profileBackground);
		TextView textView = findViewById(R.id.highlightTitleText);
		String formattedText = getString(R.string.highlights_title, "@" + Prefs.getString(UserData.username));
		textView.setText(formattedText);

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

		ImageView backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(v -> finish());

		ImageView goPremium = findViewById(R.id.goPremium);
		if (Tools.isPremium()) {
			goPremium.setVisibility(View.GONE);
		}
		goPremium.setOnClickListener(v -> Tools.getRandomPaywall(this));

		int followers = Prefs.getInt(UserData.followerCount);
		int following = Prefs.getInt(UserData.followingCount);
		int media = Prefs.getInt(UserData.mediaCount);

		checkAndLoadHighlightData(followers, following, media);

		highlightListAdapter = new HighlightListAdapter(this, highlightId, highlightTitle, highlightCoverImage, highlightMediaCount, highlightReelType);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		recyclerView.setAdapter(highlightListAdapter);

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

			goPremiumButton.setOnClickListener(v -> Tools.getRandomPaywall(ActivityPrivateHighlightList.this));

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
			TextView textViewRocket = findViewById(R.id.waitingDescription);
			textViewRocket.setText(fullText);

			goRocket = findViewById(R.id.goRocket);
			rocketAnimationView = findViewById(R.id.shineRocket);

			if (!Tools.isBuyer()) {
				executorService = Executors.newSingleThreadScheduledExecutor();
				executorService.scheduleWithFixedDelay(() -> {
					runOnUiThread(ActivityPrivateHighlightList.this::shineStartRocket);
				}, 2, 2, TimeUnit.SECONDS);

				goRocket.setOnClickListener(v -> {
					startActivity(new Intent(this, ActivityPaywallRocket.class));
				});
			} else {
				goRocket.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void checkAndLoadHighlightData(int followers, int following, int media) {
		long lastSavedTime = Prefs.getLong("highlight_saved_time", 0);
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - lastSavedTime;

		if (lastSavedTime == 0) {
			int totalHighlights = Tools.estimateHighlights(followers, following, media);
			generateRandomHighlightData(totalHighlights);
		} else {
			loadHighlightData();

			if (timeDiff >= 86400000) {
				for (int i = 0; i < highlightMediaCount.size(); i++) {
					int currentMedia = Integer.parseInt(highlightMediaCount.get(i));
					int newMedia = currentMedia + random.nextInt(5) - 2;
					highlightMediaCount.set(i, String.valueOf(Math.max(1, newMedia)));
				}

				if (highlightTitle.size() < 10 && random.nextBoolean()) {
					highlightTitle.add(generateRandomTitle());
					highlightCoverImage.add(String.valueOf(getResources().getIdentifier("avatar" + (random.nextInt(10) + 1), "drawable", getPackageName())));
					highlightMediaCount.add(String.valueOf(random.nextInt(32) + 3));
					highlightId.add("");
					highlightReelType.add("PREMIUM");
				}

				saveHighlightData();
			}
		}
	}

	private void generateRandomHighlightData(int totalHighlights) {
		highlightTitle = new ArrayList<>();
		highlightCoverImage = new ArrayList<>();
		highlightMediaCount = new ArrayList<>();
		highlightId = new ArrayList<>();
		highlightReelType = new ArrayList<>();

		Set<String> uniqueIds = new HashSet<>();
		while (uniqueIds.size() < totalHighlights) {
			int randomId = random.nextInt(10) + 1;
			uniqueIds.add(String.valueOf(getResources().getIdentifier("avatar" + randomId, "drawable", getPackageName())));
		}
		highlightCoverImage.addAll(uniqueIds);

		for (int i = 0; i < totalHighlights; i++) {
			highlightTitle.add(generateRandomTitle());
			highlightMediaCount.add(String.valueOf(random.nextInt(32) + 3));
			highlightId.add("");
			highlightReelType.add("PREMIUM");
		}

		saveHighlightData();
	}

	private String generateRandomTitle() {
		int[] lengths = {4, 5, 3, 6, 7};
		int length = lengths[random.nextInt(lengths.length)];
		StringBuilder title = new StringBuilder();
		for (int i = 0; i < length; i++) {
			title.append("x");
		}
		return title.toString();
	}

	private void loadHighlightData() {
		highlightTitle = jsonToArrayList(Prefs.getString("highlight_titles", "[]"));
		highlightCoverImage = jsonToArrayList(Prefs.getString("highlight_images", "[]"));
		highlightMediaCount = jsonToArrayList(Prefs.getString("highlight_counts", "[]"));
		highlightId = jsonToArrayList(Prefs.getString("highlight_ids", "[]"));
		highlightReelType = jsonToArrayList(Prefs.getString("highlight_reel_types", "[]"));
	}

	private void saveHighlightData() {
		JSONArray titleArray = new JSONArray(highlightTitle);
		Prefs.putString("highlight_titles", titleArray.toString());

		JSONArray imageArray = new JSONArray(highlightCoverImage);
		Prefs.putString("highlight_images", imageArray.toString());

		JSONArray countArray = new JSONArray(highlightMediaCount);
		Prefs.putString("highlight_counts", countArray.toString());

		JSONArray idArray = new JSONArray(highlightId);
		Prefs.putString("highlight_ids", idArray.toString());

		JSONArray reelTypeArray = new JSONArray(highlightReelType);
		Prefs.putString("highlight_reel_types", reelTypeArray.toString());

		Prefs.putLong("highlight_saved_time", System.currentTimeMillis());
	}

	private ArrayList<String> jsonToArrayList(String json) {
		ArrayList<String> list = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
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
