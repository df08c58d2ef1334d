// Stand-in for the RevenueCat billing SDK (see Purchases): one offering's packages; a period the
// offering does not sell is null.
package com.revenuecat.purchases;

public final class Offering {

    private final Package weekly;
    private final Package monthly;
    private final Package lifetime;

    Offering(Package weekly, Package monthly, Package lifetime) {
        this.weekly = weekly;
        this.monthly = monthly;
        this.lifetime = lifetime;
    }

    public Package getWeekly() {
        return weekly;
    }

    public Package getMonthly() {
        return monthly;
    }

    public Package getLifetime() {
        return lifetime;
    }
}
