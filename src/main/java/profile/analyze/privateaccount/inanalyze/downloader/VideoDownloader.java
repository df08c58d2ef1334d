/*
 * Downloads one video URL into the shared Movies folder on a single background thread while a
 * progress dialog shows, then swaps it for a success dialog showing the thumbnail with a play
 * overlay. downloadAndSaveVideo creates both dialogs, shows the progress one and hands the copy to
 * a one-thread executor. The success path changes the dialogs only inside the media scan callback,
 * and the failure path only closes the progress dialog. The context must be an AppCompatActivity,
 * because its fragment manager is reached by casting it.
 */
package profile.analyze.privateaccount.inanalyze.downloader;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.dialogs.CustomDialogFragment;
import profile.analyze.privateaccount.inanalyze.dialogs.SuccessDialogFragment;
import profile.analyze.privateaccount.inanalyze.viewer.ActivityVideoPlayer;

public class VideoDownloader {
    private Context context;
    private String nickname;
    private String type;
    private String videoUrl;
    private String thumbnail;
    private VideoDownloadListener listener;

    public VideoDownloader(Context context, String nickname, String type, String videoUrl, String thumbnail, VideoDownloadListener listener) {
        this.context = context;
        this.nickname = nickname;
        this.type = type;
        this.videoUrl = videoUrl;
        this.thumbnail = thumbnail;
        this.listener = listener;
    }
    /**
     * Posts to the main looper, since this class is not an activity; it is called from the
     * executor thread and from the scan callback.
     */
    private void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
    public void downloadAndSaveVideo() {
        // Filled after the scan is requested; the success button reads it to pass the saved file's
        // path to the player.
        AtomicReference<File> savedVideoFileRef = new AtomicReference<>();
        CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(
                "downloading.json",
                context.getString(R.string.download_video_title),
                context.getString(R.string.download_video_description),
                context.getString(R.string.ok),
                false,
                v -> {
                }
        );
        // thumbnail is the preview image, and true turns on the play overlay above it.
        SuccessDialogFragment successDialogFragment = SuccessDialogFragment.newInstance(
                thumbnail,
                context.getString(R.string.video_download_successful_title),
                context.getString(R.string.video_download_successful_description),
                context.getString(R.string.video_download_successful_button),
                true,
                v -> {
                    Intent intent = new Intent(context, ActivityVideoPlayer.class);
                    intent.putExtra("videoUrl", savedVideoFileRef.get().toString());
                    intent.putExtra("source", "adapter");
                    context.startActivity(intent);
                }
        );

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        successDialogFragment.setCancelable(false);
        customDialogFragment.setCancelable(false);
        customDialogFragment.show(fragmentManager, "CustomDialogFragmentTag");
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            SystemClock.elapsedRealtime();
            try {
                URL url = new URL(videoUrl);
                InputStream inputStream = url.openStream();
                String appName = context.getString(R.string.app_name);
                File moviesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                File appDirectory = new File(moviesDirectory, appName);
                if (!appDirectory.exists()) {
                    appDirectory.mkdirs();
                }
                Random random = new Random();
                String formattedDateTime = new SimpleDateFormat("dd-MMM-yyyy_HH-mm").format(new Date());
                // Same scheme as for images: nickname, underscore, type joined to the timestamp,
                // underscore, then a random number zero-padded to eight digits, so 7 becomes
                // 00000007, with an mp4 extension.
                String outputFileName = nickname + "_" + type + formattedDateTime + "_" + String.format("%08d", random.nextInt(10000000)) + ".mp4";
                File outputFile = new File(appDirectory, outputFileName);
                outputFile.setLastModified(System.currentTimeMillis());
                OutputStream outputStream = new FileOutputStream(outputFile);
                try {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    // The partial file is deleted before the exception reaches the outer catch, so
                    // a failed copy leaves no file behind.
                    outputFile.delete();
                    throw e;
                } finally {
                    inputStream.close();
                    outputStream.close();
                }
                // The dialogs change only after the scan reports back, so the video is already
                // indexed when the success dialog appears; since the progress dialog cannot be
                // cancelled, it stays up until that callback runs.
                MediaScannerConnection.scanFile(
                        context,
                        new String[]{outputFile.getAbsolutePath()},
                        new String[]{"video/mp4"},
                        (path, uri) -> runOnUiThread(() -> {
                            // Allowing state loss, as the app may be in the background by now.
                            customDialogFragment.dismissAllowingStateLoss();
                            // The success dialog is added with a plain transaction committed with
                            // state loss allowed, so a commit after the activity has saved its
                            // state does not throw.
                            fragmentManager.beginTransaction().add(successDialogFragment, "SuccessDialogFragmentTag").commitAllowingStateLoss();
                            if (listener != null) {
                                listener.onDownloadSuccess();
                            }
                        })
                );
                savedVideoFileRef.set(outputFile);
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the listener runs on this executor thread, not the main thread, and
                // no success dialog is shown. The dialog is dismissed on the main thread.
                if (listener != null) {
                    listener.onDownloadFailure();
                }
                runOnUiThread(customDialogFragment::dismissAllowingStateLoss);
            }
        });
        // shutdown blocks only new tasks: the one already queued still runs, and the thread ends
        // after it.
        executorService.shutdown();
    }
    public interface VideoDownloadListener {
        void onDownloadSuccess();
        void onDownloadFailure();
    }
}
