/*
 * Shows the stored profile photo, then types seven status messages one after another, one
 * character at a time with a short vibration per character, and finally opens
 * ActivityDashboardRew. Control runs from onCreate to loadProfileImage, whose Glide listener calls
 * animateTextSequence on success or failure. Each message is typed by animateTextWithVibration,
 * which receives the next step as its completion runnable. Every delayed step is posted on one
 * main-looper handler, which onDestroy empties.
 */
package profile.analyze.privateaccount.inanalyze.review;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nitish.typewriterview.TypeWriterView;
import com.pixplicity.easyprefs.library.Prefs;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityAnalyzeRew extends AppCompatActivity {

    /**
     * Milliseconds between typed characters. POST_TEXT_DELAY is the pause after a message before
     * the next step, and both add up in the completion delay computed in animateTextWithVibration.
     */
    private static final int CHARACTER_DELAY = 40;
    private static final int POST_TEXT_DELAY = 1300;

    private CircularImageView circularImageView;
    private TypeWriterView typeWriterView;
    private Vibrator vibrator;
    /**
     * Bound to the main looper, so the runnables posted on it run on the UI thread and may edit
     * views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_analyze);

        Tools.setStoryBackground(this);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        circularImageView = findViewById(R.id.profilePhoto);
        typeWriterView = findViewById(R.id.typeWriterView);

        typeWriterView.setCharacterDelay(CHARACTER_DELAY);
        typeWriterView.avoidTextOverflowAtEdge(false);

        // Typing starts once the photo has loaded or failed to load.
        loadProfileImage(Prefs.getString(UserData.profilePicUrl));
    }

    /**
     * Each message builds the next call inside its completion runnable, so a message starts only
     * after the previous one is typed and the pause has passed; the preference counts are read
     * when that runnable runs, not when the chain is set up.
     */
    private void animateTextSequence() {
        animateTextWithVibration(getString(R.string.verilere_erisiliyor), () ->
                animateTextWithVibration(getString(R.string.analiz_ediliyor), () ->
                        animateTextWithVibration(getString(R.string.baglanti_kuruldu) +
                                        "\n" + getString(R.string.veriler_aliniyor),
                                () -> animateTextWithVibration(Tools.formatNumber(this,
                                                Prefs.getInt(UserData.followerCount))+ " " + getString(R.string.kisi) +
                                                 " " + getString(R.string.takipci_hareketleri, "@" + Prefs.getString(UserData.username)),
                                                () -> animateTextWithVibration(Tools.formatNumber(this,
                                                                Prefs.getInt(UserData.followingCount)) + " " + getString(R.string.takip_ediliyor) +
                                                                "\n" + getString(R.string.verileri_analiz_ediliyor),
                                                        () -> animateTextWithVibration(String.format(getString(R.string.gonderi_bulundu),
                                                                        String.valueOf(Prefs.getInt(UserData.mediaCount))) +
                                                                        "\n" + getString(R.string.icerik_detaylari),
                                                                () -> animateTextWithVibration(getString(R.string.analiz_tamamlandi) +
                                                                                "\n" + getString(R.string.sonuclar_gosteriliyor),
                                                                        () -> handler.postDelayed(() -> {
                                                                            // The last message's completion already waited one
                                                                            // POST_TEXT_DELAY and this waits another, so about
                                                                            // 2,640 ms pass after the last typed character; this
                                                                            // activity is not finished here.
                                                                            Intent intent = new Intent(this, ActivityDashboardRew.class);
                                                                            intent.putExtra("come", "from analyze");
                                                                            if (vibrator != null) {
                                                                                vibrator.vibrate(50);
                                                                            }
                                                                            startActivity(intent);
                                                                        }, POST_TEXT_DELAY)
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
        );
    }

    private void animateTextWithVibration(String text, Runnable onComplete) {
        // Clearing first makes each message replace the previous one instead of appending to it.
        typeWriterView.setText("");
        // Every step goes through the shared handler, so onDestroy can remove whatever is still
        // pending.
        for (int i = 0; i < text.length(); i++) {
            final int charIndex = i;
            // All characters are queued at once with delays of 0, 40, 80 ms and so on; each
            // runnable appends to whatever text is shown, so the result holds only if they run in
            // order and nothing else writes the view meanwhile.
            handler.postDelayed(() -> {
                typeWriterView.setText(typeWriterView.getText().toString() + text.charAt(charIndex));
                if (vibrator != null) {
                    vibrator.vibrate(20);
                }
            }, i * CHARACTER_DELAY);
        }
        // For a 10-character text the characters land from 0 to 360 ms and onComplete at 10 * 40 +
        // 1300 = 1700 ms; an empty text posts no characters and completes after 1300 ms.
        handler.postDelayed(onComplete, text.length() * CHARACTER_DELAY + POST_TEXT_DELAY);
    }

    private void loadProfileImage(String profilePicUrl) {
        // A null or empty URL loads the bundled default photo instead, so the listener still fires
        // and typing still starts.
        Glide.with(this)
                .load(profilePicUrl == null || profilePicUrl.isEmpty() ? R.drawable.default_profile_photo : profilePicUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning true keeps Glide from clearing the default photo with its empty
                        // error drawable. The messages are typed all the same.
                        circularImageView.setImageResource(R.drawable.default_profile_photo);
                        animateTextSequence();
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        animateTextSequence();
                        // Returning false lets Glide place the loaded drawable into
                        // circularImageView itself.
                        return false;
                    }
                })
                .into(circularImageView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending character, message and navigation runnable, so nothing
        // edits views or opens the dashboard after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
