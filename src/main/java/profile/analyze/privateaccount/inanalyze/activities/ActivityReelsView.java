/*
 * Plays one reel with ExoPlayer and fills the screen with its counts and caption from the
 * launching Intent and the username stored in Prefs. onCreate builds a single player bound to the
 * PlayerView and branches on the "source" extra. "adapter" shows the share and delete icons and
 * plays through playVideoAtRandom, while any other value hides them and autoplays through
 * playVideoUrl. Each playback helper sets a MediaItem on that shared player and prepares it. The
 * helpers differ only in how the loading dialog is closed and whether playback starts. The volume,
 * share and download buttons act on that player or URL, and onDestroy releases the player.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.Random;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.downloader.VideoDownloader;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityReelsView extends AppCompatActivity {

    private PlayerView playerView;
    private SimpleExoPlayer player;

    private ImageView imageViewVolume, imageViewShare, imageViewDelete;
    /**
     * Starts false, matching the player's default full volume.
     */
    private boolean isMuted = false;

    /**
     * nextInt(10) yields 0 to 9. The six values 0 to 5 (60%) take the paused path with a timed
     * dialog, and 6 to 9 (40%) autoplay with the dialog tied to player state.
     */
    private void playVideoAtRandom(String videoUrl){
        Random random = new Random();
        int randomLimit = random.nextInt(10);
        if (randomLimit <= 5){
            showLoadingAndPlayPaused(videoUrl);
        } else {
            playVideoSource(videoUrl);
        }

    }

    /**
     * The dialog stays up until the player reports STATE_READY or an error. The listener is added
     * to the shared player and is never removed, so it also fires on later transitions to READY.
     */
    private void playVideoSource(String videoUrl) {
        DialogHelper.showLoadingDialog(ActivityReelsView.this);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
        player.setMediaItem(mediaItem);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    DialogHelper.dismissLoadingDialog();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                DialogHelper.dismissLoadingDialog();
            }
        });

        player.prepare();
        player.setPlayWhenReady(true);

    }

    /**
     * Loads and prepares the media but leaves it paused, with no listener attached, so nothing
     * here watches readiness or errors.
     */
    private void playVideoSourcePaused(String videoUrl) {
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
        player.setMediaItem(mediaItem);

        player.prepare();
        player.setPlayWhenReady(false);

    }


    /**
     * Same steps as playVideoSource; onCreate uses this one when source is not "adapter".
     */
    private void playVideoUrl(String videoUrl) {
        DialogHelper.showLoadingDialog(ActivityReelsView.this);
        // Play the video
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
        player.setMediaItem(mediaItem);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    DialogHelper.dismissLoadingDialog();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                DialogHelper.dismissLoadingDialog();
            }
        });

        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Only the path of the parsed URI is used, so the URL must point to a local file. The
     * authority must match the FileProvider declared under the package name plus ".fileprovider".
     * getUriForFile throws if the file lies outside its configured paths.
     */
    private void shareVideo(String videoUrl) {
        Uri videoUri = Uri.parse(videoUrl);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // Lets the app chosen in the chooser read the content URI placed in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri contentUri = FileProvider.getUriForFile(ActivityReelsView.this,
                getPackageName() + ".fileprovider",
                new File(videoUri.getPath()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_video_via)));
    }


    /**
     * The dialog closes on a fixed 1.3 s timer, not on player state, so it may close before or
     * after the media is actually ready.
     */
    private void showLoadingAndPlayPaused(String videoUrl) {
        DialogHelper.showLoadingDialog(ActivityReelsView.this);
            new Handler(Looper.getMainLooper()).postDelayed(DialogHelper::dismissLoadingDialog, 1300);
            playVideoSourcePaused(videoUrl);
    }

    /**
     * Switches volume between 0 and 1 and keeps the icon in step with isMuted. It does nothing
     * once onDestroy has set the player to null.
     */
    private void toggleMute() {
        if (player != null) {
            isMuted = !isMuted;

            float volume = isMuted ? 0f : 1f;
            player.setVolume(volume);
            imageViewVolume.setImageResource(isMuted ? R.drawable.icon_volume_off : R.drawable.icon_volume_on);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reels_view);

        Tools.setPhotoViewStatusBar(ActivityReelsView.this);

        playerView = findViewById(R.id.playerView);
        imageViewVolume = findViewById(R.id.imageViewVolume);
        imageViewShare = findViewById(R.id.imageViewShare);
        imageViewDelete = findViewById(R.id.imageViewDelete);

        TextView title = findViewById(R.id.title);
        TextView like_count = findViewById(R.id.like_count);
        TextView comment_count = findViewById(R.id.comment_count);
        TextView play_count = findViewById(R.id.play_count);
        TextView share_count = findViewById(R.id.share_count);
        TextView username_text = findViewById(R.id.username_text);
        TextView caption_text = findViewById(R.id.caption_text);

        // Missing count extras default to 0. The counts become strings because Tools.prettyCount
        // is given strings here.
        String likeCount = String.valueOf(getIntent().getIntExtra("like_count", 0));
        String commentCount = String.valueOf(getIntent().getIntExtra("comment_count", 0));
        String playCount = String.valueOf(getIntent().getIntExtra("play_count", 0));
        String shareCount = String.valueOf(getIntent().getIntExtra("share_count", 0));
        String captionText = getIntent().getStringExtra("caption_text");
        String thumbnail = getIntent().getStringExtra("thumbnail");

        like_count.setText(Tools.prettyCount(likeCount));
        comment_count.setText(Tools.prettyCount(commentCount));
        play_count.setText(Tools.prettyCount(playCount));
        share_count.setText(Tools.prettyCount(shareCount));
        caption_text.setText(captionText);
        username_text.setText("@" + Prefs.getString(UserData.username));
        title.setText("@" + Prefs.getString(UserData.username) + " reels");

        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        String videoUrl = getIntent().getStringExtra("videoUrl");
        String source = getIntent().getStringExtra("source");

        // The Intent must carry a "source" extra; if it is absent, equals is called on null and
        // onCreate throws.
        if (source.equals("adapter")) {
            imageViewDelete.setVisibility(View.VISIBLE);
            imageViewShare.setVisibility(View.VISIBLE);

            playVideoAtRandom(videoUrl);
        } else {
            imageViewDelete.setVisibility(View.GONE);
            imageViewShare.setVisibility(View.GONE);
            playVideoUrl(videoUrl);
        }

        imageViewVolume.setOnClickListener(v -> toggleMute());
        // Reachable only when source is "adapter", since the icon is hidden otherwise. shareVideo
        // then needs videoUrl to be a local file path.
        imageViewShare.setOnClickListener(v -> shareVideo(videoUrl));
        imageViewDelete.setOnClickListener(v -> {

        });
        ImageView back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(view -> {
            finish();
        });
        RelativeLayout downloadBtn = findViewById(R.id.downloadBtn);
        // Passes the same videoUrl with the thumbnail extra, the stored username and the "post_"
        // prefix. Both outcome callbacks do nothing.
        downloadBtn.setOnClickListener(view -> {
            VideoDownloader downloader = new VideoDownloader(
                    this,
                    Prefs.getString(UserData.username),
                    "post_",
                    videoUrl,
                    thumbnail,
                    new VideoDownloader.VideoDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {

                        }

                        @Override
                        public void onDownloadFailure() {

                        }
                    });
             downloader.downloadAndSaveVideo();
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's resources. Setting the field to null makes toggleMute skip
        // any later call.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
