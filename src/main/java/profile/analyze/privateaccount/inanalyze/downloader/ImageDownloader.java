/*
 * Saves a list of image URLs into the shared Pictures folder on a thread pool with one thread per
 * URL, while a progress dialog shows. downloadAndSaveImages builds both dialogs up front, shows
 * the progress one, submits one copy task per URL and then starts a waiting thread. The tasks
 * share two atomics, the last saved file and a failure flag, which the waiting thread and the
 * success button read. The context must be an AppCompatActivity, because the fragment manager and
 * runOnUiThread are reached by casting it.
 */
package profile.analyze.privateaccount.inanalyze.downloader;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.dialogs.CustomDialogFragment;
import profile.analyze.privateaccount.inanalyze.dialogs.SuccessDialogFragment;
import profile.analyze.privateaccount.inanalyze.viewer.ActivityPhotoView;

/**
 * Downloads every URL in imagesList in parallel into Pictures/<app name>. A progress dialog shows
 * until all tasks end, then, if none failed, a success dialog whose button opens a saved file.
 */
public class ImageDownloader {
    private Context context;
    private String nickname;
    private String type;
    /**
     * Must hold at least one URL: an empty list throws at imagesList.get(0) before any dialog
     * shows, and the pool size comes from the list length.
     */
    private ArrayList<String> imagesList;
    private DownloadListener downloadListener;

    public ImageDownloader(Context context, String nickname, String type, ArrayList<String> imagesList, DownloadListener downloadListener) {
        this.context = context;
        this.nickname = nickname;
        this.type = type;
        this.imagesList = imagesList;
        this.downloadListener = downloadListener;
    }
    public void downloadAndSaveImages() {
        // Each task overwrites this on success, so it ends up holding whichever file finished
        // last, and that is the file the success button opens.
        AtomicReference<File> savedImageFileRef = new AtomicReference<>();
        // Set by any task that hits an IOException; a single failure is enough to skip the success
        // dialog.
        AtomicBoolean failed = new AtomicBoolean();
        CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(
                "downloading.json",
                context.getString(R.string.download_images_title),
                context.getString(R.string.download_images_description),
                context.getString(R.string.ok),
                false,
                v -> {
                }
        );
        SuccessDialogFragment successDialogFragment = SuccessDialogFragment.newInstance(
                imagesList.get(0),
                context.getString(R.string.images_download_success_title),
                context.getString(R.string.images_download_success_description),
                context.getString(R.string.images_download_success_button),
                false,
                v -> {
                    Intent intent = new Intent(context, ActivityPhotoView.class);
                    // The path is absolute, because outputFile was built on the absolute public
                    // Pictures directory.
                    intent.putExtra("photoUrl", savedImageFileRef.get().toString());
                    context.startActivity(intent);
                }
        );
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        // Neither dialog can be cancelled by back press or an outside tap, so the progress dialog
        // stays until the waiting thread dismisses it.
        successDialogFragment.setCancelable(false);
        customDialogFragment.setCancelable(false);
        customDialogFragment.show(fragmentManager, "CustomDialogFragmentTag");

        // One thread per URL makes every download start at once; ten URLs mean ten threads.
        ExecutorService executorService = Executors.newFixedThreadPool(imagesList.size());
        List<Future<?>> futures = new ArrayList<>();
        for (String imageURL : imagesList) {
            Future<?> future = executorService.submit(() -> {
                try {
                    URL url = new URL(imageURL);
                    InputStream inputStream = url.openStream();
                    String appName = context.getString(R.string.app_name);
                    File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File appDirectory = new File(picturesDirectory, appName);
                    if (!appDirectory.exists()) {
                        appDirectory.mkdirs();
                    }
                    Random random = new Random();
                    String formattedDateTime = new SimpleDateFormat("dd-MMM-yyyy_HH-mm").format(new Date());
                    // The name is nickname, underscore, type joined directly to the
                    // minute-resolution timestamp, underscore, then eight digits:
                    // nextInt(10000000) yields 0 to 9999999 and %08d left-pads it, so 42 becomes
                    // 00000042. Two saves in the same minute for the same nickname and type differ
                    // only in these digits.
                    String outputFileName = nickname + "_" + type + formattedDateTime + "_" + String.format("%08d", random.nextInt(10000000)) + ".jpg";
                    File outputFile = new File(appDirectory, outputFileName);
                    outputFile.setLastModified(System.currentTimeMillis());
                    OutputStream outputStream = new FileOutputStream(outputFile);
                    try {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputFile.setLastModified(System.currentTimeMillis());
                    } catch (IOException e) {
                        // The partial file is removed before the exception reaches the outer
                        // catch, which marks the batch as failed.
                        outputFile.delete();
                        throw e;
                    } finally {
                        inputStream.close();
                        outputStream.close();
                    }
                    outputFile.setLastModified(System.currentTimeMillis());
                    // Registers the file with the media store so gallery apps list it; with a null
                    // callback, completion is not awaited.
                    MediaScannerConnection.scanFile(context, new String[]{outputFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                    savedImageFileRef.set(outputFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    failed.set(true);
                }
            });
            futures.add(future);
        }
        // Waits for every download off the UI thread, then swaps the progress dialog for the success dialog
        Thread waitingThread = new Thread(() -> {
            // get blocks on each future in list order; tasks catch their own IOException, so a
            // failed download still completes its future normally.
            for (Future<?> future : futures) {
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
            // Every future has been waited on by now, so shutdown just lets the idle pool threads
            // end.
            executorService.shutdown();
            ((AppCompatActivity) context).runOnUiThread(() -> {
                // Dialog and listener calls are posted to the main thread because fragment
                // transactions must run there.
                // Allowing state loss, as the app may be in the background by now.
                customDialogFragment.dismissAllowingStateLoss();
                // The listener runs whether or not any download failed.
                if (downloadListener != null) {
                    downloadListener.onDownloadComplete();
                }
                // On failure the progress dialog simply closes and no success dialog appears.
                if (!failed.get()) {
                    fragmentManager.beginTransaction().add(successDialogFragment, "SuccessDialogFragmentTag").commitAllowingStateLoss();
                }
            });
        });
        waitingThread.start();
    }

    public interface DownloadListener {
        void onDownloadComplete();
    }
}
