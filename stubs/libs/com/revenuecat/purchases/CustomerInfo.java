// Stand-in for the RevenueCat billing SDK (see Purchases): the entitlements a customer holds, by
// identifier; an entitlement never bought is absent (get returns null).
package com.revenuecat.purchases;

import java.util.Map;

public final class CustomerInfo {

    private final Map<String, EntitlementInfo> entitlements;

    CustomerInfo(Map<String, EntitlementInfo> entitlements) {
        this.entitlements = entitlements;
    }

    public Map<String, EntitlementInfo> getEntitlements() {
        return entitlements;
    }
}
