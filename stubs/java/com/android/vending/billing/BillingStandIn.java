package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for Google Play in-app billing (the Play Store's billing service), which can't be had
 * here. No payment can be made through it: every purchase answers unpaid, unless a test has marked
 * that product paid with setPaid. App code never calls setPaid.
 */
public class BillingStandIn {

    private static final Set<String> sPaid = new HashSet<String>();

    /** For tests only: the purchase of sku will (or will no longer) answer paid. */
    public static synchronized void setPaid(String sku, boolean paid) {
        if (paid) {
            sPaid.add(sku);
        } else {
            sPaid.remove(sku);
        }
    }

    /** Buys one sku; true when it was paid. */
    public static synchronized boolean purchase(String sku) {
        // This answers at once, and no purchase screen is shown.
        return sPaid.contains(sku);
    }
}
