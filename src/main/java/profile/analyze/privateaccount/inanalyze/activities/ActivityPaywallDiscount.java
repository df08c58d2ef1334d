/*
 * Sells a weekly subscription from the RevenueCat offering "PremiumTwo". onCreate starts a
 * repeating shine animation, reveals the close button after 2.3 seconds and fetches offerings. The
 * fetched offering is stored in a field that the premium button reads, so a tap before it arrives
 * shows an error toast. A purchase that leaves the "PremiumTwo" entitlement active saves the
 * premium flag and restarts at the splash screen. The shine timer runs on its own thread until
 * onDestroy shuts it down.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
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
import com.revenuecat.purchases.Package;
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

public class ActivityPaywallDiscount extends AppCompatActivity {

    private RelativeLayout selectUserButton;
    private ImageView shineAnimationView;
    /**
     * Null until getAvailableProducts receives offerings, and it stays null if that fetch fails.
     */
    private Offering offering;
    /**
     * A single background thread that only schedules work; UI changes go back through
     * runOnUiThread.
     */
    private ScheduledExecutorService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_paywall_discount);
        Tools.setStoryBackground(this);

        selectUserButton = findViewById(R.id.selectUserButton);
        shineAnimationView = findViewById(R.id.shine);

        service = Executors.newSingleThreadScheduledExecutor();
        // The first shine starts after 2 s, then 2 s after each run ends, and the 700 ms animation
        // fits inside that gap.
        service.scheduleWithFixedDelay(() -> {
            runOnUiThread(this::shineStart);

        }, 2, 2, TimeUnit.SECONDS);

        ImageView closeButton = findViewById(R.id.close);

        // The close button is hidden at first and shown after 2300 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            closeButton.setVisibility(View.VISIBLE);
        }, 2300);
        closeButton.setOnClickListener(v -> finish());

        getAvailableProducts();

        LinearLayout goPremiumButton = findViewById(R.id.go_premium_button);
        goPremiumButton.setOnClickListener(v -> {
            // The loading dialog is shown before the check, so each branch is responsible for
            // dismissing it.
            DialogHelper.showLoadingDialog(this);

            if (offering != null){
                makePurchase(offering.getWeekly());
            }else {
                DialogHelper.dismissLoadingDialog();
                Toasty.error(this, getString(R.string.hata_tekrar_deneyin), Toasty.LENGTH_SHORT).show();
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

   /**
    * Slides the shine view right by its own width plus the button width over 700 ms, then snaps
    * back because fillAfter is off. Before layout both widths are 0, so the view does not move.
    */
   private void shineStart() {
        TranslateAnimation shineAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, shineAnimationView.getWidth() + selectUserButton.getWidth() ,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f);
        shineAnimation.setDuration(700);
        shineAnimation.setFillAfter(false);
        shineAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(shineAnimation);
    }

    /**
     * Errors are only logged, which leaves offering null. On success, the weekly package's
     * formatted price is shown.
     */
    private void getAvailableProducts() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onError(PurchasesError error) {
                Log.e("OPENAI", error.toString());
            }

            @Override
            public void onReceived(@NonNull Offerings offerings) {
                offering = offerings.getOffering("PremiumTwo");
                if (offering != null) {
                    StoreProduct product1 = offerings.getOffering("PremiumTwo").getWeekly().getProduct();
                    TextView weeklyPrice = findViewById(R.id.itemPrice);
                    weeklyPrice.setText(product1.getPrice().getFormatted());

                }
            }
        });
    }

    /**
     * Returns without a purchase if the offering has no weekly package.
     */
    private void makePurchase(Package packageToPurchase) {
        if (packageToPurchase == null) {
            return;
        }

        Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(this,packageToPurchase).build(), new PurchaseCallback() {
            @Override
            public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {

                // Only an active "PremiumTwo" entitlement counts as success. Premium is then
                // saved, the splash screen is started, and finishAffinity closes this activity and
                // the ones below it in the task.
                if (customerInfo.getEntitlements().get("PremiumTwo").isActive()) {
                    EntitlementInfo entitlement = customerInfo.getEntitlements().get("PremiumTwo");

                    if (entitlement != null) {
                        if (entitlement.isActive()) {

                            DialogHelper.dismissLoadingDialog();
                            Prefs.putBoolean(AppData.isPremium, true);
                            Toasty.success(ActivityPaywallDiscount.this, getString(R.string.basarili_premium), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ActivityPaywallDiscount.this, ActivitySplash.class);
                            startActivity(intent);
                            finishAffinity();
                        }
                    }
                }

            }
            @Override
            public void onError(@NonNull PurchasesError error, boolean b) {
                DialogHelper.dismissLoadingDialog();
                Toasty.error(ActivityPaywallDiscount.this, getString(R.string.hata_tekrar_deneyin), Toasty.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shine timer holds this screen; it stops with it.
        service.shutdownNow();
    }
}
