// Stand-in for the RevenueCat billing SDK (see Purchases): a product on sale and the entitlement
// that buying it grants.
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreProduct;

public final class Package {

    private final StoreProduct product;
    private final String entitlementId;

    Package(StoreProduct product, String entitlementId) {
        this.product = product;
        this.entitlementId = entitlementId;
    }

    public StoreProduct getProduct() {
        return product;
    }

    String getEntitlementId() {
        return entitlementId;
    }
}
