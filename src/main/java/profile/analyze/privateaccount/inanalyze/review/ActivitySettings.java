/*
 * Shows the settings screen on the shared story background. The back button closes it, and the
 * privacy row opens ActivityPolicy.
 */
package profile.analyze.privateaccount.inanalyze.review;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

public class ActivitySettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Tools.setStoryBackground(this);
        ImageView back = findViewById(R.id.back_button);
        // Finishing returns to whichever screen started settings.
        back.setOnClickListener(v -> {
            finish();
        });
        LinearLayout privacy_profile = findViewById(R.id.privacy_profile);
        // The policy screen is pushed on top, so going back from it returns here.
        privacy_profile.setOnClickListener(v -> {
            startActivity(new Intent(ActivitySettings.this, ActivityPolicy.class));
        });
    }
}
