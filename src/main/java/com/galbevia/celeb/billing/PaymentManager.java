/*
 * Wraps one IabHelper in a lazily created singleton. Creating it binds the billing service, and
 * the purchase, inventory and consume calls hand their results to listeners built once around that
 * same helper. Purchase results come back only through handleActivityResult, so the activity's
 * onActivityResult has to pass them on. cleanUp drops the singleton and unbinds, so the next
 * getInstance builds and sets up a new helper.
 */
package com.galbevia.celeb.billing;

import android.content.Intent;
import android.util.Log;

import com.galbevia.celeb.AppActivity;
import com.galbevia.celeb.billing.listener.IabConsumePurchaseFinishedListener;
import com.galbevia.celeb.billing.listener.IabPurchaseFinishedListener;
import com.galbevia.celeb.billing.listener.IabQueryInventoryFinishedListener;
import com.galbevia.celeb.billing.listener.IabSetupFinishedListener;
import com.galbevia.celeb.billing.util.IabHelper;
import com.galbevia.celeb.billing.util.IabResult;
import com.galbevia.celeb.billing.util.Inventory;
import com.galbevia.celeb.billing.util.Purchase;

import java.util.List;

/**
 * The game's purchases: one IabHelper, set up when the manager is created, and its listeners.
 */
public class PaymentManager {
    private static final String TAG = "PaymentManager";
    /**
     * The purchase screen is started with this code, and IabHelper claims a returned result only
     * when its code matches.
     */
    private static final int PURCHASE_REQUEST_CODE = 2001;
    // Joins the lists handed to the game and splits the product ids it sends back.
    private static final String PURCHASE_DATA_SEPARATOR = "|";

    private static PaymentManager instance = null;

    private final IabHelper iabHelper;
    private final IabPurchaseFinishedListener purchaseFinishedListener;
    private final IabQueryInventoryFinishedListener queryInventoryFinishedListener;
    private final IabConsumePurchaseFinishedListener consumePurchaseFinishedListener;

    public static synchronized PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * Setup finishes asynchronously, so inventory queries or purchases made before the service
     * connects fail at once with IABHELPER_NOT_SET_UP.
     */
    private PaymentManager() {
        iabHelper = new IabHelper(AppActivity.getInstance());
        purchaseFinishedListener = new IabPurchaseFinishedListener(iabHelper);
        queryInventoryFinishedListener = new IabQueryInventoryFinishedListener(iabHelper);
        consumePurchaseFinishedListener = new IabConsumePurchaseFinishedListener(iabHelper);
        iabHelper.startSetup(new IabSetupFinishedListener(iabHelper));
    }

    public String getPurchaseDataSeparator() {
        return PURCHASE_DATA_SEPARATOR;
    }

    public void queryInventory() {
        iabHelper.queryInventory(queryInventoryFinishedListener);
    }

    public void launchPurchaseFlow(String sku, String devPayload) {
        // Stored on the shared listener first, because failure results reach it with a null
        // Purchase and so carry no sku of their own.
        purchaseFinishedListener.setProductId(sku);
        iabHelper.launchPurchaseFlow(AppActivity.getInstance(), sku, PURCHASE_REQUEST_CODE,
                purchaseFinishedListener, devPayload);
    }

    /**
     * Owned purchases are queried first because consuming needs each purchase's token; skus not
     * owned are skipped, and an empty list consumes nothing.
     */
    public void consumePurchases(final List<String> skus) {
        iabHelper.queryInventory(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isFailure()) {
                    Log.d(TAG, "Could not query inventory to consume: " + result);
                    return;
                }
                for (String sku : skus) {
                    Purchase purchase = inv.getPurchase(sku);
                    if (purchase != null) {
                        iabHelper.consume(purchase, consumePurchaseFinishedListener);
                    }
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void cleanUp() {
        // Cleared under the lock getInstance takes, so a concurrent getInstance either sees the
        // old manager or builds a new one.
        synchronized (PaymentManager.class) {
            instance = null;
        }
        iabHelper.dispose();
    }
}
