/*
 * Shows a single-product paywall that sells the lifetime package of the offering named PremiumTwo.
 * onCreate starts the repeating shine sweep on the buy button and requests offerings; the callback
 * stores that offering and shows its lifetime price. The buy button sends the stored lifetime
 * package to makePurchase, which on an active PremiumTwo entitlement records the buyer flag and
 * restarts from the splash screen. Close and back both just finish the screen.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;

public class ActivityPaywallRocket extends AppCompatActivity {

    private RelativeLayout selectUserButton;
    private ImageView shineAnimationView;
    /**
     * Null until onReceived finds the PremiumTwo offering; the buy button checks it first.
     */
    private Offering offering;
    private ScheduledExecutorService scheduler;

    /**
     * Looks up the offering by identifier rather than taking the current one, so this screen works
     * whichever offering is marked current.
     */
    private void getAvailableProducts() {

        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onError(@NonNull PurchasesError error) {
                Log.e("OPENAI", error.toString());
            }

            @Override
            public void onReceived(@NonNull Offerings offerings) {
                offering = offerings.getOffering("PremiumTwo");
                if (offering != null) {
                    // Only the lifetime package is read; its formatted price fills the single
                    // price label.
                    StoreProduct stellaPack = offerings.getOffering("PremiumTwo").getLifetime().getProduct();

                    TextView weeklyPrice = findViewById(R.id.itemPrice);
                    weeklyPrice.setText(stellaPack.getPrice().getFormatted());

                }

            }
        });
    }

    /**
     * Returns at once for a null package; otherwise it starts the store purchase for that package.
     */
    private void makePurchase(com.revenuecat.purchases.Package productType) {
        if (productType == null) {
            return;
        }

        PurchaseParams params = new PurchaseParams.Builder(this, productType).build();

        Purchases.getSharedInstance().purchase(params, new PurchaseCallback() {
            @Override
            public void onCompleted(@NonNull StoreTransaction purchase, @NonNull CustomerInfo customerInfo) {
                // Success needs the PremiumTwo entitlement to be active; a completed purchase
                // without it leaves the screen and the loading dialog unchanged.
                if (customerInfo.getEntitlements().get("PremiumTwo").isActive()) {
                    EntitlementInfo entitlement = customerInfo.getEntitlements().get("PremiumTwo");
                    if (entitlement != null && entitlement.isActive()) {
                        DialogHelper.dismissLoadingDialog();

                        // Sets the buyer flag, not the premium flag the subscription paywall sets.
                        Prefs.putBoolean(AppData.isBuyer, true);

                        Toasty.success(ActivityPaywallRocket.this, getString(R.string.basarili_premium), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(ActivityPaywallRocket.this, ActivitySplash.class);
                        startActivity(intent);
                        // Clears the task so back cannot return here from the splash screen.
                        finishAffinity();
                    }

                }
            }

            @Override
            public void onError(@NonNull PurchasesError PurchasesError, boolean userCancelled) {
                DialogHelper.dismissLoadingDialog();
                Toasty.error(ActivityPaywallRocket.this, getString(R.string.hata_tekrar_deneyin), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Moves the shine across the button's width plus its own width in 700 ms, then it snaps back
     * since fill-after is off.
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
        setContentView(R.layout.activty_paywall_faster);

        Tools.setStoryBackground(this);

        selectUserButton = findViewById(R.id.selectUserButton);
        shineAnimationView = findViewById(R.id.shine);

        // The sweep repeats every 2 s after a 2 s wait on a background thread, and each run is
        // handed to the UI thread to animate.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        Runnable shine = () -> runOnUiThread(this::shineStart);
        scheduler.scheduleWithFixedDelay(shine, 2, 2, TimeUnit.SECONDS);

        ImageView close = findViewById(R.id.close);

        // Close stays hidden for the first 2.3 s.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            close.setVisibility(View.VISIBLE);
        }, 2300);

        close.setOnClickListener(view -> finish());

        getAvailableProducts();

        LinearLayout goPremiumButton = findViewById(R.id.go_premium_button);
        // The loading dialog opens first, so the branch with no offering must close it before the
        // error toast.
        goPremiumButton.setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(ActivityPaywallRocket.this);
            if (offering != null) {
                makePurchase(offering.getLifetime());
            } else {
                DialogHelper.dismissLoadingDialog();
                Toasty.error(ActivityPaywallRocket.this, getString(R.string.hata_tekrar_deneyin), Toast.LENGTH_SHORT).show();
            }
        });

        // Back only finishes, matching the close button, so this screen never routes anywhere else
        // on exit.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shine timer holds this screen; it stops with it.
        scheduler.shutdownNow();
    }
}
