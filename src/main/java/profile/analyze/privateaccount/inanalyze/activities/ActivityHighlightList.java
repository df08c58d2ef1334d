/*
 * Shows the highlight albums passed in by the caller as a three-column staggered grid, under a
 * title and a blurred copy of the stored profile picture. onCreate does all the work in one pass.
 * It builds the blurred background and the blurred top bar, reads five string lists from the
 * Intent extras, and passes them to HighlightListAdapter in a fixed order. A back button finishes
 * the activity. A premium button opens a paywall, but Tools hides it in review mode or for a
 * premium user.
 */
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

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.HighlightListAdapter;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/**
 * Displays a list of highlight albums.
 * Loads highlight data from Intent extras and shows a blurred background + blurred top bar.
 * The paywall icon is hidden for premium users and while in review.
 */
public class ActivityHighlightList extends AppCompatActivity {

    private HighlightListAdapter highlightListAdapter;
    /**
     * These five lists go to the adapter together, so entries at the same index describe one
     * highlight and the lists are expected to be equally long.
     */
    private ArrayList<String> highlightId;
    private ArrayList<String> highlightTitle;
    private ArrayList<String> highlightCoverImage;
    private ArrayList<String> highlightMediaCount;
    private ArrayList<String> highlightReelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_list);
        Tools.setStoryBackground(this);

        ImageView  profileBackground = findViewById(R.id.profileBackground);
        TextView   highlightTitleText = findViewById(R.id.highlightTitleText);
        // The title resource is filled with the stored username prefixed by "@", for example
        // "@name".
        highlightTitleText.setText(getString(R.string.highlights_title, "@" + Prefs.getString(UserData.username)));

        // BlurTransformation(25, 1) uses radius 25 with sampling 1, so the picture is blurred at
        // its loaded size without being scaled down first.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new BlurTransformation(25, 1));

        Glide.with(this)
                .load(Prefs.getString(UserData.profilePicUrlHd))
                .apply(requestOptions)
                .into(profileBackground);

        // Apply blur to the top bar
        View        rootView = getWindow().getDecorView();
        ViewGroup   rootViewGroup = rootView.findViewById(android.R.id.content);
        // The decor view's background becomes the BlurView frame-clear drawable, so areas the
        // content does not cover are filled with the window background before blurring.
        Drawable    windowBackground = rootView.getBackground();

        BlurView blurViewTop = findViewById(R.id.top_bar);
        blurViewTop.setupWith(rootViewGroup)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);

        Tools.setupBlurViewWithStroke(blurViewTop, 36, 0xFF111115, 4);

        // Initialize RecyclerView
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // Receive data from the Intent
        Intent intent = getIntent();
        // getStringArrayListExtra returns null for a missing key, and the lists reach the adapter
        // exactly as received.
        highlightId = intent.getStringArrayListExtra("highlightId");
        highlightTitle = intent.getStringArrayListExtra("highlightTitle");
        highlightCoverImage = intent.getStringArrayListExtra("highlightCoverImage");
        highlightMediaCount = intent.getStringArrayListExtra("highlightMediaCount");
        highlightReelType = intent.getStringArrayListExtra("highlightReelType");

        // Initialize Adapter
        highlightListAdapter = new HighlightListAdapter(ActivityHighlightList.this, highlightId, highlightTitle, highlightCoverImage, highlightMediaCount, highlightReelType);
        int spanCount = 3;
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The width is changed before the first layout pass, so the grid fills the parent without
        // an explicit re-layout.
        recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setAdapter(highlightListAdapter);

        // Back Button
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> finish());

        // Go Premium
        ImageView goPremium = findViewById(R.id.goPremium);

        // The button stays visible only when both checks are false; its click listener is still
        // set, but a GONE view cannot be tapped.
        if (Tools.inReview() || Tools.isPremium()) {
            goPremium.setVisibility(View.GONE);
        }

        goPremium.setOnClickListener(v -> Tools.getRandomPaywall(ActivityHighlightList.this));

    }

}
