/*
 * Shows an album of photos and videos passed by intent in a ViewPager2, with a page counter, like
 * and comment counts, a caption and a download button for the current page. The extras sourcesUrls
 * and isVideo are parallel lists, where "1" marks a video at the same index. onPageSelected keeps
 * downloadUrl and downloadIsVideo in step with the visible page, and the download button hands
 * those to VideoDownloader or ImageDownloader.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.MultiViewPagerAdapter;
import profile.analyze.privateaccount.inanalyze.downloader.ImageDownloader;
import profile.analyze.privateaccount.inanalyze.downloader.VideoDownloader;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityMultiView extends AppCompatActivity {

    private TextView title;
    private ViewPager2 viewPager;
    private TextView likeCount;
    private TextView commentCount;
    private TextView captionText;
    private TextView usernameText;
    private TextView textPageCount;
    /**
     * Set by onPageSelected; the download button uses whatever value it last set.
     */
    private String downloadUrl;
    private boolean downloadIsVideo;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_view);
        Tools.setPhotoViewStatusBar(this);

        title = findViewById(R.id.title);

        likeCount = findViewById(R.id.like_count);
        commentCount = findViewById(R.id.comment_count);
        usernameText = findViewById(R.id.username_text);
        captionText = findViewById(R.id.caption_text);
        viewPager = findViewById(R.id.viewPager);
        textPageCount = findViewById(R.id.textPageCount);

        title.setText("@"+Prefs.getString(UserData.username) + " " + getString(R.string.albums));
        // sourcesUrls must be present, because isEmpty is called on it directly below. isVideo
        // must be at least as long, because it is indexed by the same position.
        ArrayList<String> sourcesUrls = getIntent().getStringArrayListExtra("sourcesUrls");
        ArrayList<String> isVideo = getIntent().getStringArrayListExtra("isVideo");

        // The counts arrive as int extras that default to 0, and they are turned into strings for
        // Tools.prettyCount.
        String sLikeCount = String.valueOf(getIntent().getIntExtra("like_count", 0));
        String sCommentCount = String.valueOf(getIntent().getIntExtra("comment_count", 0));
        String sCaptionText = getIntent().getStringExtra("caption_text");
        String thumbnail = getIntent().getStringExtra("thumbnail");

        likeCount.setText(Tools.prettyCount(sLikeCount));
        commentCount.setText(Tools.prettyCount(sCommentCount));
        captionText.setText(sCaptionText);
        usernameText.setText("@"+Prefs.getString(UserData.username));
        // The counter starts at 1/N only for a non-empty album; otherwise the view keeps its
        // layout text.
        if (!sourcesUrls.isEmpty()){
            String pageCount = "1" + "/" + sourcesUrls.size();
            textPageCount.setText(pageCount);
        }

        MultiViewPagerAdapter adapter = new MultiViewPagerAdapter(sourcesUrls, isVideo);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions are 0-based, so position 2 in a five-item album shows 3/5.
                String pageCount = (position +1) + "/" + sourcesUrls.size();
                textPageCount.setText(pageCount);
                downloadUrl = sourcesUrls.get(position);
                // Any value other than "1" is treated as an image.
                if (isVideo.get(position).equals("1")){
                    downloadIsVideo = true;
                }else
                    downloadIsVideo = false;
            }
        });

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> {
            finish();
        });

        RelativeLayout downloadPostButton = findViewById(R.id.downloadPostButton);
        downloadPostButton.setOnClickListener(v ->{
            slideDownload(downloadUrl, downloadIsVideo, thumbnail);
        });

        View rootView = getWindow().getDecorView();
        ViewGroup rootViewContainer = rootView.findViewById(android.R.id.content);
        Drawable windowBackground = rootView.getBackground();
        BlurView topBar = findViewById(R.id.top_bar);
        topBar.setupWith(rootViewContainer)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);

        Tools.setupBlurViewWithStrokeLight(topBar, 24f, 0xFFEFEFEF, 2);
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter recycles the pages, which releases their players.
        viewPager.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Videos go to VideoDownloader with the thumbnail and a "post_" prefix, and images go to
     * ImageDownloader as a one-item list. Both completion callbacks are empty, so this screen
     * gives no feedback of its own.
     */
    private void slideDownload(String downloadUrl, boolean downloadIsVideo, String thumbnail) {
        if (downloadIsVideo == true){
            VideoDownloader videoDownloader = new VideoDownloader(this, Prefs.getString(UserData.username), "post_",
                    downloadUrl, thumbnail, new VideoDownloader.VideoDownloadListener() {
                @Override
                public void onDownloadSuccess() {

                }

                @Override
                public void onDownloadFailure() {

                }
            });
            videoDownloader.downloadAndSaveVideo();
        }else {
            ArrayList<String> imageUrlList = new ArrayList<>();
            imageUrlList.add(downloadUrl);
            ImageDownloader imageDownloader = new ImageDownloader(this, Prefs.getString(UserData.username), "post_",
                    imageUrlList, () -> {

            });
            imageDownloader.downloadAndSaveImages();
        }
    }

}
