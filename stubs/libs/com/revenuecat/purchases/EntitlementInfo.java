// Stand-in for the RevenueCat billing SDK (see Purchases): whether one entitlement is in force.
package com.revenuecat.purchases;

public final class EntitlementInfo {

    private final boolean active;

    EntitlementInfo(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
