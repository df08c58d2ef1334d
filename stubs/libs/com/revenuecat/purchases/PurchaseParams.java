// Stand-in for the RevenueCat billing SDK (see Purchases): what to buy.
package com.revenuecat.purchases;

import android.app.Activity;

public final class PurchaseParams {

    private final Package aPackage;

    private PurchaseParams(Package aPackage) {
        this.aPackage = aPackage;
    }

    Package getPackage() {
        return aPackage;
    }

    public static final class Builder {

        private final Package aPackage;

        /** The activity would host the store's purchase screen; this stand-in shows none. */
        public Builder(Activity activity, Package aPackage) {
            this.aPackage = aPackage;
        }

        public PurchaseParams build() {
            return new PurchaseParams(aPackage);
        }
    }
}
