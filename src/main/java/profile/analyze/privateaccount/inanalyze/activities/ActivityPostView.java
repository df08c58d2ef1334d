/*
 * Shows one post full screen in a zoomable photo view. onCreate reads the like count, comment
 * count, caption and photoUrl from the launching intent, shows the saved username, and loads the
 * photo with Glide while a loading dialog stays up. The download button hands the same URL to
 * ImageDownloader with a "post_" prefix.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.downloader.ImageDownloader;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityPostView extends AppCompatActivity {

    private PhotoView photoView;

    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_view);
        Tools.setPhotoViewStatusBar(this);

        TextView title = findViewById(R.id.title);
        TextView like_count = findViewById(R.id.like_count);
        TextView comment_count = findViewById(R.id.comment_count);
        TextView username_text = findViewById(R.id.username_text);
        TextView caption_text = findViewById(R.id.caption_text);

        photoView = findViewById(R.id.photo_view);

        // Missing count extras default to 0; each number is turned into a string before
        // Tools.prettyCount formats it.
        String likeCount = String.valueOf(getIntent().getIntExtra("like_count", 0));
        String commentCount = String.valueOf(getIntent().getIntExtra("comment_count", 0));
        String captionText = getIntent().getStringExtra("caption_text");

        like_count.setText(Tools.prettyCount(likeCount));
        comment_count.setText(Tools.prettyCount(commentCount));
        caption_text.setText(captionText);
        // The username comes from saved preferences, not from the intent, so it is the stored
        // account's name.
        username_text.setText("@" + Prefs.getString(UserData.username));
        title.setText("@" + Prefs.getString(UserData.username) + " " + getString(R.string.gonderi));

        String photoUrl = getIntent().getStringExtra("photoUrl");

        photoUri = Uri.parse(photoUrl);

        // Both listener branches close this dialog, so it goes away whether the image arrives or
        // fails.
        DialogHelper.showLoadingDialog(this);

        Glide.with(this)
                .load(photoUri != null ? photoUri : R.drawable.icon_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        DialogHelper.dismissLoadingDialog();
                        photoView.setImageResource(R.drawable.icon_place_holder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        DialogHelper.dismissLoadingDialog();
                        return false;
                    }
                })
                .into(photoView);

        findViewById(R.id.back_button).setOnClickListener((v) -> {
            finish();
        });

        RelativeLayout downloadBtn = findViewById(R.id.downloadBtn);
        downloadBtn.setOnClickListener((v) -> {
            ArrayList<String> photoUrls = new ArrayList<>();
            photoUrls.add(photoUrl);

            // Downloads a one-item list with an empty completion callback, so nothing changes on
            // this screen when the download finishes.
            ImageDownloader imageDownloader = new ImageDownloader(this, Prefs.getString(UserData.username), "post_", photoUrls, () -> {

            });
            imageDownloader.downloadAndSaveImages();
        });
    }


}
