// Stand-in for Google Play Billing's com.android.billingclient.api.PurchasesUpdatedListener
// (not served by Maven Central).
package com.android.billingclient.api;

import java.util.List;

/**
 * Told of the purchases a purchase flow made (null when there are none).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
