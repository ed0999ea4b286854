/*
 * Wraps the Play Billing client for a single in-app product. The constructor builds the client and
 * connects, and a successful setup queries owned purchases and fills a map of product details
 * keyed by product id. launchPurchaseFlow reads that map, so it can only succeed after the details
 * query has returned. Purchase updates are acknowledged when in the PURCHASED state and then
 * passed to the Callback with their response code, while owned-purchase results reach the Callback
 * only on OK.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingManager {
    private String tag = BillingManager.class.getSimpleName();
    private Context context;
    private BillingClient billingClient;
    private List<String> productIds;
    /**
     * Filled by onProductDetailsResponse and empty until that query returns, so launchPurchaseFlow
     * returns false before then.
     */
    private HashMap<String, ProductDetails> productDetails;
    /**
     * May be null; every call into it is guarded by a null check.
     */
    private Callback listener;

    public BillingManager(Context context, BillingManager.Callback listener) {
        this.context = context;
        this.listener = listener;
        productIds = new ArrayList<>();
        productIds.add("music_adv_remove_ads");
        productDetails = new HashMap<>();
        // Purchase updates from the billing flow reach onPurchasesUpdated through the listener set
        // here.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener())
                .build();
        // A newly built client is not connected, so this normally starts the connection, whose
        // setup callback triggers both queries.
        if (!billingClient.isReady()) {
            Log.d(tag, "BillingClient: Start connection...");
            startConnection();
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Each purchase goes through acknowledge, which only acts on the PURCHASED state, so
        // pending purchases are skipped here.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                acknowledge(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(tag, "user cancelled");
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Log.d(tag, "service disconnected");
            // Reconnects, and a successful setup re-runs the purchase and product-details queries.
            startConnection();
        }
        // Runs for every response code, including errors, and purchases may be null, so the
        // Callback must handle a null list.
        if (listener != null) {
            listener.onPurchaseResult(purchases, responseCode);
        }
    }

    private void onPurchasesQueried(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        Log.d(tag, "queryPurchasesAsync: " + responseCode);
        // Non-OK results are only logged and the Callback is not told.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (listener != null) {
                listener.onPurchasesLoaded(purchases);
            }
        }
    }

    private void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
            for (ProductDetails productDetail : productDetailsList) {
                // put replaces earlier details for the same id, so repeated queries after
                // reconnecting keep one entry per product.
                productDetails.put(productDetail.getProductId(), productDetail);
            }
        }
    }

    /**
     * onPurchasesLoaded gets owned in-app purchases after a successful query; onPurchaseResult
     * gets every purchase-flow update with its raw response code.
     */
    public interface Callback {
        void onPurchasesLoaded(List<Purchase> purchaseList);

        void onPurchaseResult(List<Purchase> purchases, int responseCode);
    }

    /**
     * The acknowledgement result is only logged and is not reported to the Callback.
     */
    public void acknowledge(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d("purchase", "Purchase Acknowledged");
                }
            });
        }
    }

    /**
     * Ends the connection and drops the client, but only while the client reports ready.
     */
    public void disconnect() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void queryPurchases() {
        // Asks for owned in-app purchases, not subscriptions; the result goes to
        // onPurchasesQueried.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), (billingResult, purchases) -> onPurchasesQueried(billingResult, purchases));
    }

    public void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Uses the same single product id that the constructor puts into productIds.
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("music_adv_remove_ads")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> onProductDetailsResponse(billingResult, productDetailsList));
    }

    /**
     * Returns true only when the client is ready, details for productId were loaded and the
     * library reports OK for starting the flow; the purchase outcome arrives later through
     * onPurchasesUpdated. Example: called before the details query returns, the map lookup gives
     * null and it returns false.
     */
    public boolean launchPurchaseFlow(String productId) {
        if (billingClient.isReady()) {
            ProductDetails productDetail = productDetails.get(productId);
            if (productDetail == null) {
                Log.d(tag, "launchBillingFLow: no product id: " + productId);
                return false;
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The context given to the constructor must be an Activity here, or the cast throws
            // ClassCastException.
            BillingResult response = billingClient.launchBillingFlow((Activity) context, billingFlowParams);
            if (response != null && response.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            } else {
                Log.d(tag, "launchBillingFLow: start flow fail: " + productId);
            }
        } else {
            Log.d(tag, "launchBillingFLow: billing client not ready");
        }
        return false;
    }

    private PurchasesUpdatedListener purchasesUpdatedListener() {
        return (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);
    }

    // Once connected, loads owned purchases and the product details needed to launch a purchase.
    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d(tag, "onBillingSetupFinished: " + responseCode);
                // A failed setup is only logged; no retry starts from here.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                    queryProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect reported here is only logged; reconnecting happens in
                // onPurchasesUpdated when a SERVICE_DISCONNECTED code arrives.
                Log.d(tag, "onBillingServiceDisconnected: ");

            }
        });
    }
}
