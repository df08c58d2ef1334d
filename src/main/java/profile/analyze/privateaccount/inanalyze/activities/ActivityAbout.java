package profile.analyze.privateaccount.inanalyze.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pixplicity.easyprefs.library.Prefs;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/**
 * The stored profile's details: account, contact and statistics. The close-friends and
 * story-viewer estimates are premium values, masked for non-premium users, who get a button to a
 * paywall instead.
 */
public class ActivityAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Tools.setStoryBackground(this);

        ImageView backButton = findViewById(R.id.backIV);
        backButton.setOnClickListener(v -> {
            finish();
        });

        int followers = Prefs.getInt(UserData.followerCount);
        int followings = Prefs.getInt(UserData.followingCount);
        int media = Prefs.getInt(UserData.mediaCount);

        setValue(R.id.userName, "@" + Prefs.getString(UserData.username));
        setValue(R.id.fullName, Prefs.getString(UserData.fullName));
        setValue(R.id.categoryName, Prefs.getString(UserData.category));
        setValue(R.id.countryName, Prefs.getString(UserData.country));
        setValue(R.id.openDate, Prefs.getString(UserData.dateJoined));
        setValue(R.id.publicMail, Prefs.getString(UserData.publicEmail));
        setValue(R.id.biographyMail, Prefs.getString(UserData.biographyEmail));
        setValue(R.id.whatsappNumber, Prefs.getString(UserData.whatsappNumber));

        setValue(R.id.followersCount, Tools.prettyCount(String.valueOf(followers)));
        setValue(R.id.followingsCount, Tools.prettyCount(String.valueOf(followings)));
        setValue(R.id.postCount, Tools.prettyCount(String.valueOf(media)));
        setValue(R.id.subscribersCount, Tools.prettyCount(String.valueOf(Prefs.getInt(UserData.subscriberCount))));

        String closeFriends = String.valueOf(Tools.estimateCloseFriends(followers, followings, media));
        String storyViewers = Tools.prettyCount(ActivityStoryViewer.calculateResult(followers, media));
        boolean premium = Tools.isPremium();
        setValue(R.id.closeFriendsCount, premium ? closeFriends : Tools.formatCountsForNonPremium(closeFriends));
        setValue(R.id.avgStoryViewer, premium ? storyViewers : Tools.formatCountsForNonPremium(storyViewers));

        ImageView verified = findViewById(R.id.userVerifed);
        verified.setVisibility(Prefs.getBoolean(UserData.isVerified) ? View.VISIBLE : View.GONE);

        RelativeLayout goPremium = findViewById(R.id.goPremiumButton);
        if (premium || Tools.inReview()) {
            goPremium.setVisibility(View.GONE);
        }
        goPremium.setOnClickListener(v -> {
            Tools.getRandomPaywall(this);
        });
    }

    // An empty stored value shows a dash.
    private void setValue(int viewId, String value) {
        TextView textView = findViewById(viewId);
        textView.setText(value == null || value.isEmpty() ? "-" : value);
    }
}
