/*
 * Shows one highlight's items in a staggered grid built from three parallel lists passed in the
 * starting Intent: types, thumbnail URLs and sources. The thumbnail count picks both the adapter
 * and the number of columns. The rest of onCreate sets up the blurred background, the top bar and
 * the buttons in the same way as the other profile screens.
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
import profile.analyze.privateaccount.inanalyze.adapter.HighlightsAdapterMax;
import profile.analyze.privateaccount.inanalyze.adapter.HighlightsAdapterMin;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityHighlightDetails extends AppCompatActivity {
    /**
     * These three lists are read from the Intent extras and handed together to whichever adapter
     * is built.
     */
    private ArrayList<Integer> typeList;
    private ArrayList<String> thumbnailList;
    private ArrayList<String> sourceList;
    /**
     * Only one of these two is assigned on each screen; the other stays null.
     */
    private HighlightsAdapterMax highlightsAdapterMax;
    private HighlightsAdapterMin highlightsAdapterMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_details);
        Tools.setStoryBackground(this);
        ImageView profileBackground = findViewById(R.id.profileBackground);
        TextView titleText = findViewById(R.id.storiesTitle);
        String formattedUsername = "@" + Prefs.getString(UserData.username);
        titleText.setText(getString(R.string.highlights_title, formattedUsername));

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

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        Intent intent = getIntent();
        // The Intent keys are the literal strings typeList, thumbnailList and sourceList, so the
        // sender must use the same names.
        typeList = intent.getIntegerArrayListExtra("typeList");
        thumbnailList = intent.getStringArrayListExtra("thumbnailList");
        sourceList = intent.getStringArrayListExtra("sourceList");

        // Few items use a two-column grid, otherwise three columns
        if (thumbnailList.size() < 4) {
            highlightsAdapterMin = new HighlightsAdapterMin(this, typeList, thumbnailList, sourceList);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(highlightsAdapterMin);
        } else {
            highlightsAdapterMax = new HighlightsAdapterMax(this, typeList, thumbnailList, sourceList);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(highlightsAdapterMax);
        }
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> finish());

        ImageView go_premium = findViewById(R.id.goPremium);
        // Either check hides the button, and the paywall can then only be opened from other
        // screens.
        if (Tools.inReview() || Tools.isPremium()) {
            go_premium.setVisibility(View.GONE);
        }
        go_premium.setOnClickListener(view -> {
            Tools.getRandomPaywall(ActivityHighlightDetails.this);
        });
    }
}
