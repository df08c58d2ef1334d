/*
 * Shows a subscription screen with a weekly and a monthly plan, over a looping background video
 * and an auto-sliding pager. onCreate wires the views, starts two repeating timers (a shine sweep
 * across the button and a page advance), and requests offerings; the callback stores the current
 * offering and fills both price labels. The plan cards set isWeekly, and the buy button passes the
 * matching package from the stored offering to makePurchase, which on an active entitlement
 * records premium and restarts from the splash screen. The video player is built once the
 * texture's surface exists, and both surface teardown and onDestroy release it behind a null
 * check.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.pixplicity.easyprefs.library.Prefs;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import es.dmoral.toasty.Toasty;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.ViewAdapter;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.RoundedTextureView;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/**
 * Implements the texture listener so the media player is only created once the TextureView has a
 * surface to draw into.
 */
public class ActivityPaywallOne extends AppCompatActivity implements TextureView.SurfaceTextureListener {

    private RelativeLayout selectUserButton;
    private ViewAdapter viewAdapter;
    private DotsIndicator dotsIndicator;
    private ViewPager viewPager;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so update touches the ViewPager on the UI thread even though the Timer fires on its
     * own thread.
     */
    private Handler handler = new Handler();
    /**
     * First page advance waits 2.5 s, then each later one comes every 3 s.
     */
    private final long DELAY_MS = 2500;
    private final long PERIOD_MS = 3000;
    /**
     * Stays null until the offerings callback succeeds; the buy button checks it and shows an
     * error toast while it is still null.
     */
    private Offering offering;
    private ImageView shineAnimationView;

    /**
     * Starts as weekly; only the two card listeners change it, and the buy button reads it to pick
     * the package.
     */
    private boolean isWeekly = true;

    private RoundedTextureView textureView;
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture for the player; it is released when the texture is
     * destroyed.
     */
    private Surface playerSurface;
    private ScheduledExecutorService scheduler;
    private Timer swipeTimer;

    private LinearLayout cardWeekly,cardMonthly;

    private AppCompatImageView selectItemOneOne,selectItemOneTwo,selectItemTwoOne,selectItemTwoTwo;

    /**
     * A TextureView stretches the video to fill the view, so this scales one axis back up to
     * restore the video's proportions and crops the overflow. Example: a 1920x1080 video (1.78) in
     * a 1080x1920 view (0.5625) gives scaleX = 1.78 / 0.5625 ≈ 3.16 and scaleY = 1, cutting off
     * the sides.
     */
    private void adjustAspectRatio(TextureView textureView, int videoWidth, int videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();

        float aspectRatio = (float) videoWidth / videoHeight;
        float viewAspectRatio = (float) viewWidth / viewHeight;

        float scaleX = 1f;
        float scaleY = 1f;

        if (aspectRatio > viewAspectRatio) {
            // Video daha geniş, yüksekliğe göre ölçekle
            scaleX = aspectRatio / viewAspectRatio;
        } else {
            // Video daha uzun, genişliğe göre ölçekle
            scaleY = viewAspectRatio / aspectRatio;
        }

        // Scaling about the view's centre keeps the crop even on both sides instead of anchoring
        // it at the top-left corner.
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    /**
     * Runs asynchronously; prices are only shown, and purchases only possible, after onReceived
     * sets offering.
     */
    private void getAvailableProducts() {

        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onError(@NonNull PurchasesError error) {
                Log.e("AAA", error.toString());
            }

            @Override
            public void onReceived(@NonNull Offerings offerings) {
                // The current offering is the one marked current on the purchases backend; its
                // weekly and monthly packages feed both the price labels and makePurchase.
                offering = offerings.getCurrent();

                if (offering != null) {
                    StoreProduct weekly = offerings.getCurrent().getWeekly().getProduct();
                    StoreProduct monthly = offerings.getCurrent().getMonthly().getProduct();


                    TextView weeklyPrice = findViewById(R.id.weeklyPrice);
                    TextView monthlyPrice = findViewById(R.id.monthlyPrice);
                    weeklyPrice.setText(weekly.getPrice().getFormatted());
                    monthlyPrice.setText(monthly.getPrice().getFormatted());
                }

            }
        });
    }

    /**
     * Draws once per call, so each time the surface becomes available the video can differ.
     * Example: 0.62 fails the first test and passes the second, giving iap_video1.
     */
    private String getRandomVideo() {
        String selectedVideo;
        double random = Math.random();
        if (random < 0.50) {      // %50
            selectedVideo = "iap_video3";
        } else if (random < 0.80) { // %30
            selectedVideo = "iap_video1";
        } else {                  // %20
            selectedVideo = "iap_video2";
        }
        return selectedVideo;
    }

    /**
     * nextInt(10) yields 0 to 9, so nine of ten exits open the discount paywall before closing
     * this one, and one in ten just closes it.
     */
    private void goOffPaywall(Activity activity) {
        if (new Random().nextInt(10) <= 8) {
            activity.startActivity(new Intent(activity, ActivityPaywallDiscount.class));
            finish();
        } else {
            finish();
        }
    }

    /**
     * Does nothing for a null package; otherwise it launches the store purchase flow for that
     * package.
     */
    private void makePurchase(com.revenuecat.purchases.Package productType) {
        if (productType == null) {
            return;
        }

        PurchaseParams params = new PurchaseParams.Builder(this, productType).build();

        Purchases.getSharedInstance().purchase(params, new PurchaseCallback() {
            @Override
            public void onCompleted(@NonNull StoreTransaction purchase, @NonNull CustomerInfo customerInfo) {
                // The purchase only counts once the PremiumOne entitlement is active; a completed
                // purchase without it leaves the screen and the loading dialog as they are.
                if (customerInfo.getEntitlements().get("PremiumOne").isActive()) {
                    EntitlementInfo entitlement = customerInfo.getEntitlements().get("PremiumOne");
                    if (entitlement != null && entitlement.isActive()) {
                        DialogHelper.dismissLoadingDialog();

                        Prefs.putBoolean(AppData.isPremium, true);

                        Toasty.success(ActivityPaywallOne.this, getString(R.string.basarili_premium), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(ActivityPaywallOne.this, ActivitySplash.class);
                        startActivity(intent);
                        // Clearing the whole task means back cannot return to this paywall after
                        // the splash screen opens.
                        finishAffinity();
                    }

                }
            }

            @Override
            public void onError(@NonNull PurchasesError PurchasesError, boolean userCancelled) {
                DialogHelper.dismissLoadingDialog();
                Toasty.error(ActivityPaywallOne.this, getString(R.string.hata_tekrar_deneyin), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Slides the shine image from its start across the full button width plus its own width, so it
     * leaves the button completely; with fill-after off it jumps back once the 700 ms run ends.
     */
    private void shineStart() {
        TranslateAnimation animation = new TranslateAnimation(0, selectUserButton.getWidth() + shineAnimationView.getWidth(), 0, 0);
        animation.setDuration(700);
        animation.setFillAfter(false);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_paywall_one);

        Tools.setStoryBackground(this);

        Prefs.putBoolean(UserData.isLogin, true);

        selectUserButton = findViewById(R.id.selectUserButton);

        shineAnimationView = findViewById(R.id.shine);

        // A single background thread runs the shine every 2 s after a 2 s wait; the animation
        // itself is posted to the UI thread because views may only be animated there.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        Runnable shine = () -> runOnUiThread(this::shineStart);
        scheduler.scheduleWithFixedDelay(shine, 2, 2, TimeUnit.SECONDS);

        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
        textureView.setClipToOutline(true);
        // Posted so it runs after the view has been attached and laid out.
        textureView.post(() -> ((View) textureView.getParent()).setClipToOutline(true));

        RelativeLayout videoOverlay = findViewById(R.id.video_overlay);
        videoOverlay.setClipToOutline(true);

        viewPager = findViewById(R.id.view_pager);
        dotsIndicator = findViewById(R.id.dots_indicator);
        viewAdapter = new ViewAdapter(this);
        viewPager.setAdapter(viewAdapter);
        dotsIndicator.setViewPager(viewPager);

        // Timer ile otomatik kaydırma
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, DELAY_MS, PERIOD_MS);

        ImageView close = findViewById(R.id.close);

        // The close button only appears after 2.3 s.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            close.setVisibility(View.VISIBLE);
        }, 2300);

        // Callers from the analysis screen pass "come" = "from analyze"; for them close opens the
        // dashboard without finishing this screen, and every other caller goes through
        // goOffPaywall.
        if (getIntent().getExtras() != null && getIntent().getStringExtra("come").equals("from analyze")) {
            close.setOnClickListener(view -> {
                startActivity(new Intent(this, ActivityDashboard.class));
            });
        } else {
            close.setOnClickListener(view -> {
                goOffPaywall(this);
            });
        }

        // Back follows the same two paths as the close button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                if (getIntent().getExtras() != null && getIntent().getStringExtra("come").equals("from analyze")) {
                    startActivity(new Intent(ActivityPaywallOne.this, ActivityDashboard.class));
                } else {
                    goOffPaywall(ActivityPaywallOne.this);
                }

            }
        });

        cardWeekly = findViewById(R.id.cardWeekly);
        cardMonthly = findViewById(R.id.cardMonthly);

        selectItemOneOne = findViewById(R.id.selectItemOneOne);
        selectItemOneTwo = findViewById(R.id.selectItemOneTwo);
        selectItemTwoOne = findViewById(R.id.selectItemTwoOne);
        selectItemTwoTwo = findViewById(R.id.selectItemTwoTwo);



        // Each card marks itself selected, shows its first check icon and hides its second, and
        // does the reverse for the other card, so only one plan looks selected.
        cardWeekly.setOnClickListener(v -> {
            cardWeekly.setBackgroundResource(R.drawable.background_paywall_item);
            selectItemOneOne.setVisibility(View.VISIBLE);
            selectItemOneTwo.setVisibility(View.GONE);

            cardMonthly.setBackgroundResource(R.drawable.paywall_item_background_unselected);
            selectItemTwoOne.setVisibility(View.GONE);
            selectItemTwoTwo.setVisibility(View.VISIBLE);

            isWeekly = true;
        });

        cardMonthly.setOnClickListener(v -> {
            cardMonthly.setBackgroundResource(R.drawable.background_paywall_item);
            selectItemTwoOne.setVisibility(View.VISIBLE);
            selectItemTwoTwo.setVisibility(View.GONE);

            cardWeekly.setBackgroundResource(R.drawable.paywall_item_background_unselected);
            selectItemOneOne.setVisibility(View.GONE);
            selectItemOneTwo.setVisibility(View.VISIBLE);

            isWeekly = false;
        });

        getAvailableProducts();

        LinearLayout goPremiumButton = findViewById(R.id.go_premium_button);
        // The dialog opens before the offering check, so the null branch must close it again.
        goPremiumButton.setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(ActivityPaywallOne.this);
            if (offering != null) {
                if (isWeekly) {
                    makePurchase(offering.getWeekly());
                } else {
                    makePurchase(offering.getMonthly());
                }
            } else {
                DialogHelper.dismissLoadingDialog();
                Toasty.error(ActivityPaywallOne.this, getString(R.string.hata_tekrar_deneyin), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shine and slide timers hold this screen; they stop with it.
        scheduler.shutdownNow();
        swipeTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Moves one page forward and wraps from the last page to the first. Example: with 3 pages,
     * pages 0 and 1 advance, page 2 goes back to 0.
     */
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            } else {
                viewPager.setCurrentItem(0, true);
            }
        }
    };

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new player is built each time the surface becomes available.
        playerSurface = new Surface(surface);
        mediaPlayer = new MediaPlayer();
        try {

            String videoName;

            // Arrivals from the analysis screen always get iap_video3; every other arrival gets a
            // weighted random choice.
            if (getIntent().getExtras() != null && getIntent().getStringExtra("come").equals("from analyze")) {
                videoName = "iap_video3";
            } else {
                videoName = getRandomVideo();
            }

            // Points at a video in the app's raw resources by its name.
            Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + videoName);

            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.setSurface(playerSurface);
            mediaPlayer.setLooping(true);

            // The video size is only known once prepared, so the aspect fix and playback start
            // here.
            mediaPlayer.setOnPreparedListener(mp -> {
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                adjustAspectRatio(textureView, videoWidth, videoHeight);
                mp.start();
            });

            // Prepares off the UI thread; the listener above starts playback when ready.
            mediaPlayer.prepareAsync();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture. onDestroy repeats the
        // release behind the same null check, so the player is never released twice. The Surface
        // made for the player goes with it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
