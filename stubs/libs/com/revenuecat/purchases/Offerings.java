// Stand-in for the RevenueCat billing SDK (see Purchases): the catalog's offerings by identifier,
// one of them current.
package com.revenuecat.purchases;

import java.util.Map;

public final class Offerings {

    private final Offering current;
    private final Map<String, Offering> all;

    Offerings(Offering current, Map<String, Offering> all) {
        this.current = current;
        this.all = all;
    }

    public Offering getCurrent() {
        return current;
    }

    public Offering getOffering(String identifier) {
        return all.get(identifier);
    }
}
