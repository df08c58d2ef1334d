package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

public class ActivityError extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        Tools.setStoryBackground(this);

        RelativeLayout relativeLayout = findViewById(R.id.search_user);
        relativeLayout.setOnClickListener(view -> {
            Intent intent = new Intent(this, ActivitySplash.class);
            startActivity(intent);
        });
    }
}
