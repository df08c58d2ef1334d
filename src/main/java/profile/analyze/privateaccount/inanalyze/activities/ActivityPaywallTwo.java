/*
 * Shows a weekly-subscription paywall over a looping video. onCreate wires the views, starts a
 * repeating shine sweep on the buy button, reveals the close button after a delay and asks the
 * Purchases SDK for the current offering, whose weekly price fills the price text. Tapping the buy
 * area purchases that offering's weekly package, and an active "PremiumOne" entitlement sets the
 * premium flag and restarts the app at the splash screen. The video player is built only when the
 * TextureView reports its surface, and the player and surface are released when that surface or
 * the activity goes away. Closing or pressing back both leave through goOffPaywall.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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

import es.dmoral.toasty.Toasty;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.RoundedTextureView;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;

public class ActivityPaywallTwo extends AppCompatActivity implements TextureView.SurfaceTextureListener{

    /**
     * Filled only by the offerings callback, so it stays null until that asynchronous fetch
     * succeeds with a current offering; the buy tap checks it before purchasing.
     */
    private Offering offering;
    private RelativeLayout selectUserButton;
    private ImageView shineAnimationView;

    private RoundedTextureView textureView;
    /**
     * Created in onSurfaceTextureAvailable and set back to null after each release, so onDestroy
     * and onSurfaceTextureDestroyed can both run their release step without releasing the same
     * player twice.
     */
    private MediaPlayer mediaPlayer;
    private Surface playerSurface;
    /**
     * Single background thread whose only job is to post shineStart to the UI thread; it is shut
     * down in onDestroy.
     */
    private ScheduledExecutorService scheduler;

    /**
     * The offerings request is asynchronous and the callback runs later, so the price text is
     * filled only after the response arrives, and a tap on buy before then finds offering still
     * null.
     */
    private void getAvailableProducts() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                offering = offerings.getCurrent();
                if (offering != null) {
                    // The text is composed as the all_features_only string, a space, the store's
                    // formatted price, a space and price_end; with a formatted price of 4,99 € the
                    // middle reads "4,99 €" in the store's own locale format.
                    StoreProduct storeProduct = offerings.getCurrent().getWeekly().getProduct();

                    TextView priceText = findViewById(R.id.priceText);
                    String desc = getString(R.string.all_features_only) + " " + storeProduct.getPrice().getFormatted()
                            + " " + getString(R.string.price_end);
                    priceText.setText(desc);
                }
            }

            @Override
            public void onError(PurchasesError error) {
                // Errors are only logged; offering is not assigned, so the price text keeps its
                // layout value and the buy tap falls into its retry-toast branch.
                Log.e("CHATGPT", error.toString());
            }
        });
    }

    /**
     * nextInt(10) yields 0 to 9, so values 0 through 8, nine cases in ten, open the discount
     * paywall before this screen finishes, and only 9 finishes without opening anything.
     */
    private void goOffPaywall(Activity myActivity) {
        Random random = new Random();
        int randomNumber = random.nextInt(10);

        if (randomNumber <= 8) {
            myActivity.startActivity(new Intent(myActivity, ActivityPaywallDiscount.class));
            finish();
        } else {
            finish();
        }
    }

    private void makePurchase(com.revenuecat.purchases.Package aPackage) {
        if (aPackage == null) return;
        // Starts the store purchase flow with this activity as the host; the outcome arrives
        // through the callback, not as a return value.
        Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(ActivityPaywallTwo.this, aPackage).build(), new PurchaseCallback() {
            @Override
            public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {
                // Success here means an active "PremiumOne" entitlement; a completed transaction
                // without one runs nothing else in this callback.
                if (customerInfo.getEntitlements().get("PremiumOne") != null
                        && customerInfo.getEntitlements().get("PremiumOne").isActive()) {
                    EntitlementInfo entitlementInfo = customerInfo.getEntitlements().get("PremiumOne");
                    if (entitlementInfo == null || !entitlementInfo.isActive())
                        return;
                    DialogHelper.dismissLoadingDialog();
                    // The premium flag is stored before the splash screen starts, and
                    // finishAffinity then closes this activity and the ones below it in the task,
                    // so the app starts over from the splash screen with no old screens behind it.
                    Prefs.putBoolean(AppData.isPremium, true);
                    Toasty.success(ActivityPaywallTwo.this, getString(R.string.basarili_premium), Toasty.LENGTH_SHORT).show();
                    startActivity(new Intent(ActivityPaywallTwo.this, ActivitySplash.class));
                    finishAffinity();
                }
            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError, boolean b) {
                DialogHelper.dismissLoadingDialog();
                Toasty.error(ActivityPaywallTwo.this, getString(R.string.hata_tekrar_deneyin), Toasty.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Slides the shine image right by the button's width plus the shine's own width over 700 ms,
     * so it fully crosses the button; a 300 px button with a 40 px shine gives a 340 px move. With
     * fillAfter off the view returns to its start, so each run begins in the same place.
     */
    private void shineStart() {
        int xFrom = 0;
        int xTo = selectUserButton.getWidth() + shineAnimationView.getWidth();
        int yFrom = 0;
        int yTo = 0;
        Animation shineAnimation = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
        shineAnimation.setDuration(700);
        shineAnimation.setFillAfter(false);
        shineAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(shineAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_paywall_two);

        Tools.setStoryBackground(this);

        selectUserButton = findViewById(R.id.selectUserButton);
        shineAnimationView = findViewById(R.id.shine);


        // After an initial 2 s wait the background thread posts shineStart every 2 s; the post
        // goes through runOnUiThread because view animations must start on the UI thread.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(() -> {
            runOnUiThread(this::shineStart);
        }, 2, 2, TimeUnit.SECONDS);

        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
        textureView.setClipToOutline(true);
        // Posted so it runs after the current onCreate work, clipping the video's parent view to
        // its outline as well as the TextureView itself.
        textureView.post(() -> {
            View parentView = (View) textureView.getParent();
            parentView.setClipToOutline(true);
        });

        RelativeLayout video_overlay = findViewById(R.id.video_overlay);
        video_overlay.setClipToOutline(true);

        ImageView close_button = findViewById(R.id.close);
        Handler handler = new Handler(Looper.getMainLooper());
        // Shows the close button after 2300 ms; until then its visibility is whatever the layout
        // sets, and back is the other way out.
        handler.postDelayed(() -> {
            close_button.setVisibility(View.VISIBLE);
        }, 2300);

        close_button.setOnClickListener((v) -> {
            goOffPaywall(ActivityPaywallTwo.this);
        });

        // Back is routed through goOffPaywall as well, so pressing back can also open the discount
        // paywall instead of simply closing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goOffPaywall(ActivityPaywallTwo.this);
            }
        });


        getAvailableProducts();
        LinearLayout selectUserLinearLyt = findViewById(R.id.selectUserLinearLyt);
        // The loading dialog is shown first; if no offering has arrived yet it is closed again at
        // once and the retry toast appears.
        selectUserLinearLyt.setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(ActivityPaywallTwo.this);
            if (offering != null) {
                makePurchase(offering.getWeekly());
            } else {
                DialogHelper.dismissLoadingDialog();
                Toasty.error(ActivityPaywallTwo.this, getString(R.string.hata_tekrar_deneyin), Toasty.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shine timer holds this screen; it stops with it.
        scheduler.shutdownNow();

        // Releases the player only if onSurfaceTextureDestroyed has not already released it and
        // set the field to null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The player can only render once the TextureView has a SurfaceTexture, so it is built here.
     * The texture is wrapped in a Surface kept in playerSurface so it can be released later.
     * Preparation is asynchronous, keeping the UI thread free, and any exception from setting the
     * data source is printed, leaving the video blank.
     */
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        playerSurface = new Surface(surface);
        mediaPlayer = new MediaPlayer();
        try {
            // Builds an android.resource URI from the package name and the numeric id of the raw
            // video resource.
            Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.iap_video3);
            mediaPlayer.setDataSource(this, videoUri);

            mediaPlayer.setSurface(playerSurface);

            mediaPlayer.setLooping(true);

            mediaPlayer.setOnPreparedListener(mp -> {
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();

                // Scaling needs the video's pixel size, which is only known once the player is
                // prepared.
                adjustAspectRatio(textureView, videoWidth, videoHeight);

                // TextureView hazırsa oynatmaya başlayabilirsiniz
                mp.start();
            });

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        // Boyut değişikliği durumunda gerekli işlemler burada yapılabilir.
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
        // Returning true tells the TextureView the SurfaceTexture can be released now; the player
        // and its Surface are released first so nothing keeps drawing into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        // Yüzeye yeni bir görüntü çizildiğinde gerekli işlemler burada yapılabilir.
    }

    /**
     * The TextureView stretches the video to its own size, so this stretches the too-narrow axis
     * back, pivoting at the centre, which fills the view at the video's aspect ratio and crops the
     * overflow. A 1280x720 video (1.778) in a 1080x1920 view (0.5625) is wider, so scaleX = 1.778
     * / 0.5625 ≈ 3.16, drawing it 3413 px wide by 1920 px high, again 1.778.
     */
    private void adjustAspectRatio(TextureView textureView, int videoWidth, int videoHeight) {
        int screenWidth = textureView.getWidth();
        int screenHeight = textureView.getHeight();

        float videoAspectRatio = (float) videoWidth / videoHeight;
        float screenAspectRatio = (float) screenWidth / screenHeight;

        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (videoAspectRatio > screenAspectRatio) {
            scaleX = videoAspectRatio / screenAspectRatio;
        } else {
            scaleY = screenAspectRatio / videoAspectRatio;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, screenWidth / 2f, screenHeight / 2f);
        textureView.setTransform(matrix);
    }


}
