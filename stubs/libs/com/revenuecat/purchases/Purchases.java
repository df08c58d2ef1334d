// Stand-in for the RevenueCat billing SDK: no store, no network and no account. getOfferings
// answers with a small catalog of its own; purchase answers unpaid (onError, not cancelled) unless
// a test's own call has set the next purchase to succeed. Nothing in the app sets the test hooks.
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Purchases {

    private static final Offerings CATALOG = buildCatalog();
    private static Purchases sharedInstance;
    private static boolean nextPurchaseSucceeds;
    private static boolean nextOfferingsAvailable = true;

    private Purchases() {
    }

    /**
     * Creates the instance on first call with no setup step; the real SDK needs
     * Purchases.configure first and throws when the shared instance is read before that.
     */
    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Purchases();
        }
        return sharedInstance;
    }

    /** Test hook: the next purchase call (only that one) completes as paid when set to true. */
    public static synchronized void setNextPurchaseSucceedsForTesting(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    /** Test hook: when set to false, the next getOfferings call (only that one) answers onError. */
    public static synchronized void setNextOfferingsAvailableForTesting(boolean available) {
        nextOfferingsAvailable = available;
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        boolean available;
        synchronized (Purchases.class) {
            available = nextOfferingsAvailable;
            nextOfferingsAvailable = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (available) {
                callback.onReceived(CATALOG);
            } else {
                callback.onError(new PurchasesError("The offerings could not be fetched"));
            }
        });
    }

    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        boolean paid;
        synchronized (Purchases.class) {
            paid = nextPurchaseSucceeds;
            nextPurchaseSucceeds = false;
        }
        Package aPackage = params.getPackage();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                // This customer info holds only the entitlement just bought, unlike the real
                // SDK's, which lists every entitlement the customer has.
                callback.onCompleted(new StoreTransaction(), new CustomerInfo(Collections.singletonMap(
                        aPackage.getEntitlementId(), new EntitlementInfo(true))));
            } else {
                callback.onError(new PurchasesError("The purchase was not paid: no billing service is available"), false);
            }
        });
    }

    private static Offerings buildCatalog() {
        Offering premiumOne = new Offering(product(499, "PremiumOne"), product(999, "PremiumOne"), null);
        Offering premiumTwo = new Offering(product(299, "PremiumTwo"), null, product(2999, "PremiumTwo"));
        Map<String, Offering> all = new HashMap<>();
        all.put("PremiumOne", premiumOne);
        all.put("PremiumTwo", premiumTwo);
        return new Offerings(premiumOne, all);
    }

    private static Package product(long cents, String entitlementId) {
        return new Package(new StoreProduct(new Price(cents, "USD")), entitlementId);
    }
}
