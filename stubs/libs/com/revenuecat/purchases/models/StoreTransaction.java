// Stand-in for the RevenueCat billing SDK (see Purchases): the record of a completed purchase; the
// app reads nothing from it.
package com.revenuecat.purchases.models;

public final class StoreTransaction {
}
