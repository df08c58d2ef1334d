// Stand-in for the RevenueCat billing SDK (see Purchases): an amount in a currency's minor units,
// formatted for display in US style, e.g. 499 USD -> "$4.99".
package com.revenuecat.purchases.models;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class Price {

    private final long amountMinor;
    private final String currencyCode;

    /**
     * Minor units here; the real Price stores micros plus the store's formatted text.
     */
    public Price(long amountMinor, String currencyCode) {
        this.amountMinor = amountMinor;
        this.currencyCode = currencyCode;
    }

    public String getFormatted() {
        Currency currency = Currency.getInstance(currencyCode);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(currency);
        return format.format(BigDecimal.valueOf(amountMinor, currency.getDefaultFractionDigits()));
    }
}
