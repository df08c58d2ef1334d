package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.StoriesAdapterMax;
import profile.analyze.privateaccount.inanalyze.adapter.StoriesAdapterMin;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityStories extends AppCompatActivity {

    private StoriesAdapterMax storiesAdapterMax;
    private StoriesAdapterMin storiesAdapterMin;
    private ArrayList<String> thumbnailUrls, storyUrls, storyType, createDate;

    private void addFakeStories(int closeFriends) {
        Random random = new Random();
        int numberOfFakeStories = 2;

        if (closeFriends >= 10 && closeFriends < 20) {
            numberOfFakeStories = random.nextFloat() < 0.6 ? 2 : 1;
        } else if (closeFriends >= 20) {
            float randomFloat = random.nextFloat();
            if (randomFloat < 0.3) {
                numberOfFakeStories = 1;
            } else if (randomFloat < 0.5) {
                numberOfFakeStories = 3;
            } else {
                numberOfFakeStories = 2;
            }
        } else {
            numberOfFakeStories = 1;
        }

        for (int i = 0; i < numberOfFakeStories; i++) {
            // Randomly select a story drawable resource from story1 to story29
            int randomStoryIndex = random.nextInt(29) + 1; // Random number between 1 and 29
            int resId = getResources().getIdentifier("story" + randomStoryIndex, "drawable", getPackageName());

            if (resId != 0) {
                thumbnailUrls.add(String.valueOf(resId));
            } else {
                thumbnailUrls.add(String.valueOf(R.drawable.icon_place_holder)); // Fallback if resource not found
            }

            storyUrls.add("close");

            // Randomly assign story type "0" or "1"
            storyType.add(random.nextFloat() < 0.6 ? "0" : "1");

            // Add an empty string for date as a placeholder
            createDate.add("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories);

        Tools.setStoryBackground(this);

        ImageView profileBackground = findViewById(R.id.profileBackground);
        TextView storiesTitle = findViewById(R.id.storiesTitle);

        String username = Prefs.getString(UserData.username);
        storiesTitle.setText(getString(R.string.stories_title, "@" + username));

        RequestOptions requestOptions = new RequestOptions()
                .transform(new BlurTransformation(25, 1));

        Glide.with(this)
                .load(Prefs.getString(UserData.profilePicUrlHd))
                .apply(requestOptions)
                .into(profileBackground);

        View decorView = getWindow().getDecorView();

        ViewGroup rootView = decorView.findViewById(android.R.id.content);

        Drawable windowBackground = decorView.getBackground();

        BlurView topBar = findViewById(R.id.top_bar);
        topBar.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);

        Tools.setupBlurViewWithStroke(topBar, 36f, 0xff141414, 4);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        Intent intent = getIntent();
        thumbnailUrls = intent.getStringArrayListExtra("thumbnailUrls");
        storyUrls = intent.getStringArrayListExtra("storyUrls");
        storyType = intent.getStringArrayListExtra("storyType");
        createDate = intent.getStringArrayListExtra("createDate");

        if (thumbnailUrls.size() < 4) {
            storiesAdapterMin = new StoriesAdapterMin(this, thumbnailUrls, storyType, storyUrls, createDate);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(storiesAdapterMin);
        } else {
            if (!Tools.isPremium() && !Tools.inReview()) {
                int followers = Prefs.getInt(UserData.followerCount);
                int following = Prefs.getInt(UserData.followingCount);
                int mediaCount = Prefs.getInt(UserData.mediaCount);
                int estimatedCloseFriends = Tools.estimateCloseFriends(followers, following, mediaCount);

                addFakeStories(estimatedCloseFriends);
            }

            storiesAdapterMax = new StoriesAdapterMax(this, thumbnailUrls, storyType, storyUrls, createDate);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(storiesAdapterMax);
        }

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> finish());

        ImageView goPremium = findViewById(R.id.goPremium);

        if (Tools.inReview() || Tools.isPremium()) {
            goPremium.setVisibility(View.GONE);
        }

        goPremium.setOnClickListener(v -> Tools.getRandomPaywall(this));
    }
}
