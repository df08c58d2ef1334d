// Stand-in for the RevenueCat billing SDK (see Purchases): a product and its price.
package com.revenuecat.purchases.models;

public final class StoreProduct {

    private final Price price;

    public StoreProduct(Price price) {
        this.price = price;
    }

    public Price getPrice() {
        return price;
    }
}
