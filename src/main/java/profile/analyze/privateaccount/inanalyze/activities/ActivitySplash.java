package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pixplicity.easyprefs.library.Prefs;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;
import profile.analyze.privateaccount.inanalyze.review.ActivityDashboardRew;
import profile.analyze.privateaccount.inanalyze.review.ActivitySearchRew;

/**
 * Launcher. Without a network connection it opens ActivityError. Otherwise the stored review flag
 * picks the review screens or the normal ones, and the stored login flag picks the dashboard over
 * the search screen.
 */
public class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_splash);
        Tools.setStoryBackground(this);

        Class<?> next;
        if (!isConnected()) {
            next = ActivityError.class;
        } else if (Tools.inReview()) {
            next = Prefs.getBoolean(UserData.isLogin, false) ? ActivityDashboardRew.class : ActivitySearchRew.class;
        } else {
            next = Prefs.getBoolean(UserData.isLogin, false) ? ActivityDashboard.class : ActivitySearch.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }

    @SuppressWarnings("deprecation")
    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
