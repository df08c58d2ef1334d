package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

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

public class ActivityAnalyze extends AppCompatActivity {

    private static final int CHARACTER_DELAY = 40;
    private static final int POST_TEXT_DELAY = 1300;

    private TypeWriterView typeWriterView;
    private CircularImageView circularImageView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String text;
    private Vibrator vibrator;

    private void animateTextWithVibration(String inputText, Runnable postAction) {
        typeWriterView.setText("");

        // Every step goes through the shared handler, so that skip and onDestroy can remove
        // any still pending.
        int delay = 0;

        for (int i = 0; i < inputText.length(); i++) {
            final int charIndex = i;
            handler.postDelayed(() -> {
                typeWriterView.setText(typeWriterView.getText().toString() + inputText.charAt(charIndex));
                if (vibrator != null) {
                    vibrator.vibrate(20);
                }
            }, delay);
            delay += CHARACTER_DELAY;
        }

        handler.postDelayed(postAction, inputText.length() * CHARACTER_DELAY + POST_TEXT_DELAY);
    }

    private void animateTextSequence() {
        animateTextWithVibration(getString(R.string.verilere_erisiliyor), () ->
                animateTextWithVibration(getString(R.string.analiz_ediliyor), () ->
                        animateTextWithVibration(getString(R.string.baglanti_kuruldu) + "\n" +
                                        getString(R.string.veriler_aliniyor), () ->
                                animateTextWithVibration(Tools.formatNumber(this, Prefs.getInt(UserData.followerCount)) +
                                                " " + getString(R.string.kisi) + " " + text, () ->
                                        animateTextWithVibration(Tools.formatNumber(this, Prefs.getInt(UserData.followingCount)) +
                                                        " " + getString(R.string.takip_ediliyor) + "\n" +
                                                        getString(R.string.verileri_analiz_ediliyor), () ->
                                                animateTextWithVibration(String.format(getString(R.string.gonderi_bulundu),
                                                                String.valueOf(Prefs.getInt(UserData.mediaCount))) + "\n" +
                                                                getString(R.string.icerik_detaylari), () -> {

                                                    String email = Prefs.getString(UserData.publicEmail);
                                                    if (email == null || email.isEmpty()) {
                                                        email = Prefs.getString(UserData.biographyEmail);
                                                        if (email == null || email.isEmpty()) {
                                                            email = Prefs.getString(UserData.accountEmail);
                                                        }
                                                    }

                                                    if (email != null && !email.isEmpty()) {
                                                        String censoredEmail = censorEmail(email);
                                                        String emailMessage = getString(R.string.iletisim_bilgisi_tespit) +
                                                                "\n" + censoredEmail + " \ud83d\udce7";

                                                        animateTextWithVibration(emailMessage, () ->
                                                                animateTextWithVibration(getString(R.string.analiz_tamamlandi) + "\n" +
                                                                                getString(R.string.sonuclar_gosteriliyor), () ->
                                                                        handler.postDelayed(() -> {
                                                                            Intent intent = new Intent(this, ActivityPaywallOne.class);
                                                                            intent.putExtra("come", "from analyze");
                                                                            if (vibrator != null) {
                                                                                vibrator.vibrate(50);
                                                                            }
                                                                            startActivity(intent);
                                                                        }, POST_TEXT_DELAY)
                                                                )
                                                        );
                                                    } else {
                                                        animateTextWithVibration(getString(R.string.analiz_tamamlandi) + "\n" +
                                                                        getString(R.string.sonuclar_gosteriliyor), () ->
                                                                handler.postDelayed(() -> {
                                                                    Intent intent = new Intent(this, ActivityPaywallOne.class);
                                                                    intent.putExtra("come", "from analyze");
                                                                    if (vibrator != null) {
                                                                        vibrator.vibrate(50);
                                                                    }
                                                                    startActivity(intent);
                                                                }, POST_TEXT_DELAY)
                                                        );
                                                    }
                                                })
                                        )
                                )
                        )
                )
        );
    }

    private String censorEmail(String email) {
        int atIndex = email.indexOf("@");
        if (atIndex > 1) {
            String username = email.substring(0, atIndex);
            String domain = email.substring(atIndex + 1);

            String censoredUsername = username.substring(0, 2) + "*".repeat(Math.max(0, username.length() - 2));

            int lastDotIndex = domain.lastIndexOf(".");
            if (lastDotIndex > 0) {
                String domainName = domain.substring(0, Math.min(2, lastDotIndex)) + "*".repeat(Math.max(0, lastDotIndex - 2));
                String tld = domain.substring(lastDotIndex);
                return censoredUsername + "@" + domainName + tld;
            } else {
                return censoredUsername + "@" + "*".repeat(domain.length());
            }
        }
        return email;
    }

    private void loadProfileImage(String url) {
        Glide.with(this)
                .load(url == null || url.isEmpty() ? R.drawable.default_profile_photo : url)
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
                        return false;
                    }
                })
                .into(circularImageView);
    }

    private void showTextWithDynamicDelay(String inputText, Runnable postAction) {
        int delay = inputText.length() * CHARACTER_DELAY + POST_TEXT_DELAY;
        typeWriterView.animateText(inputText);
        handler.postDelayed(postAction, delay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_analyze);
        Tools.setStoryBackground(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        circularImageView = findViewById(R.id.profilePhoto);
        typeWriterView = findViewById(R.id.typeWriterView);
        typeWriterView.setCharacterDelay(CHARACTER_DELAY);
        typeWriterView.avoidTextOverflowAtEdge(false);

        TextView skip = findViewById(R.id.skipAnalyze);
        skip.setOnClickListener(v -> {
            handler.removeCallbacksAndMessages(null);
            Intent i = new Intent(this, ActivityDashboard.class);
            startActivity(i);
        });

        loadProfileImage(Prefs.getString(UserData.profilePicUrl));
        text = getString(R.string.takipci_hareketleri, "@" + Prefs.getString(UserData.username));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
