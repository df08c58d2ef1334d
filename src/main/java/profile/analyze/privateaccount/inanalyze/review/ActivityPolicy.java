/*
 * Shows a bundled HTML page in a WebView, with bars and background in the app's colour, and closes
 * on the back button.
 */
package profile.analyze.privateaccount.inanalyze.review;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

/**
 * Privacy policy page, opened from ActivitySettings: the policy text (the asset
 * privacy_policy.html) in a WebView, and a back button that closes the page.
 */
public class ActivityPolicy extends AppCompatActivity {

    /**
     * Points into the APK's assets folder, so the page loads with no network.
     */
    static final String POLICY_URL = "file:///android_asset/privacy_policy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Tools.setStoryBackground(this);
        ImageView back = findViewById(R.id.back_button);
        back.setOnClickListener(v -> {
            finish();
        });
        WebView webView = findViewById(R.id.webview);
        // Paints the WebView in the app's background colour, so it does not show a white area
        // before the HTML draws.
        webView.setBackgroundColor(getResources().getColor(R.color.main_background, getTheme()));
        webView.loadUrl(POLICY_URL);
    }
}
