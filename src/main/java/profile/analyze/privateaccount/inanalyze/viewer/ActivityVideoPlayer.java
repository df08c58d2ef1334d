package profile.analyze.privateaccount.inanalyze.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import es.dmoral.toasty.Toasty;

import java.io.File;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

/**
 * Plays the one video named by the "videoUrl" extra. When "source" is "adapter", share and delete
 * are shown and playback starts at once. Otherwise both buttons are hidden and the video loads
 * paused.
 */
public class ActivityVideoPlayer extends AppCompatActivity {

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private ImageView imageViewVolume;
    private boolean isMuted = false;
    private ImageView imageViewShare;
    private ImageView imageViewDelete;

    private void playVideoSource(String url) {
        DialogHelper.showLoadingDialog(this);  // Hiển thị loading khi bắt đầu phát video từ source
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        player.setMediaItem(mediaItem);
        // The loading dialog shown above stays up until the player first reports STATE_READY or an
        // error.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    // Khi video đã sẵn sàng để phát thì loading sẽ ẩn đi
                    DialogHelper.dismissLoadingDialog();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                DialogHelper.dismissLoadingDialog();
            }
        });
        player.prepare();
        player.setPlayWhenReady(true);  // Tự động phát khi sẵn sàng
    }

    /**
     * Loads the same way but shows no loading dialog, so nothing needs dismissing.
     */
    private void playVideoSourcePaused(String url) {
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(false);  // Đặt ở trạng thái pause
    }

    /**
     * Unlike playVideoSource, playback waits for the user even after the loading dialog is
     * dismissed.
     */
    private void playVideoUrl(String url) {
        DialogHelper.showLoadingDialog(this);  // Hiển thị loading khi bắt đầu phát video từ URL
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        player.setMediaItem(mediaItem);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    // Khi video đã sẵn sàng để phát thì loading sẽ ẩn đi
                    DialogHelper.dismissLoadingDialog();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                DialogHelper.dismissLoadingDialog();
            }
        });
        player.prepare();
        player.setPlayWhenReady(false);  // Đặt ở trạng thái pause khi mới tải xong
    }

    private void shareVideo(String videoUrl) {
        Uri videoUri = Uri.parse(videoUrl);  // Chuyển đổi String URL thành Uri

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");  // Định dạng MIME cho video

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The URL's path is taken as a local file, and FileProvider turns it into a content URI
        // the receiving app can open with the granted read flag.
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoUri.getPath()));

        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        // Khởi tạo intent chia sẻ và mở cửa sổ chia sẻ
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_video_via)));
    }

    private void toggleMute() {
        if (player != null) {
            // The flag flips first, so the volume and the icon always match the new state. A
            // volume of 0f is silent and 1f is full player volume.
            isMuted = !isMuted;
            player.setVolume(isMuted ? 0f : 1f);
            imageViewVolume.setImageResource(isMuted ? R.drawable.icon_volume_off : R.drawable.icon_volume_on);  // Cập nhật hình ảnh âm lượng
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        Tools.setPhotoViewStatusBar(this);


        playerView = findViewById(R.id.playerView);
        imageViewVolume = findViewById(R.id.imageViewVolume);
        imageViewShare = findViewById(R.id.imageViewShare);
        imageViewDelete = findViewById(R.id.imageViewDelete);

        // A single player serves the whole activity. It is released and nulled in onDestroy.
        player = new SimpleExoPlayer.Builder(this).build();

        playerView.setPlayer(player);

        String videoUrl = getIntent().getStringExtra("videoUrl");
        String source = getIntent().getStringExtra("source");

        if (source.equals("adapter")) {
            imageViewDelete.setVisibility(View.VISIBLE);
            imageViewShare.setVisibility(View.VISIBLE);
            playVideoSource(videoUrl);  // Phát video ngay khi có loading
        } else {
            imageViewDelete.setVisibility(View.GONE);
            imageViewShare.setVisibility(View.GONE);
            playVideoUrl(videoUrl);  // Phát video ở trạng thái pause sau khi tải xong
        }

        // Xử lý sự kiện nút bật/tắt âm thanh
        imageViewVolume.setOnClickListener(v -> toggleMute());
        imageViewShare.setOnClickListener(v -> shareVideo(videoUrl));
        imageViewDelete.setOnClickListener(v -> {
            // Here the extra is used directly as a filesystem path.
            File videoFile = new File(videoUrl);
            if (videoFile.exists()) {
                if (videoFile.delete()) {
                    Toasty.success(this, R.string.video_deleted_successfully, Toast.LENGTH_SHORT).show();
                    finish();
                } else
                    Toasty.warning(this, R.string.video_deleted_failed, Toast.LENGTH_SHORT).show();

            } else
                Toasty.warning(this, R.string.video_file_not_found, Toast.LENGTH_SHORT).show();

        });


        ImageView imageViewBack = findViewById(R.id.back_button);
        imageViewBack.setOnClickListener(v -> finish());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            // Nulling the player makes toggleMute a no-op after release.
            player = null;
        }
    }
}
