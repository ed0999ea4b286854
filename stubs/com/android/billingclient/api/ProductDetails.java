// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetails (not served by
// Maven Central).
package com.android.billingclient.api;

/**
 * Details of a product on sale. The stand-in client finds none.
 */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
