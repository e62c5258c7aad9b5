/*
 * When an inventory query succeeds, collects every owned purchase into five parallel lists and
 * passes them to AppActivity.verifyPurchases. A failed query or a missing helper ends after at
 * most a log line. An empty inventory only logs.
 */
package com.galbevia.celeb.billing.listener;

import android.util.Log;

import com.galbevia.celeb.AppActivity;
import com.galbevia.celeb.billing.util.IabHelper;
import com.galbevia.celeb.billing.util.IabResult;
import com.galbevia.celeb.billing.util.Inventory;
import com.galbevia.celeb.billing.util.Purchase;

import java.util.LinkedList;
import java.util.List;

// Listener that's called when we finish querying the items and subscriptions we own
public class IabQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener
{
    private String TAG = "IabQueryInventoryFinishedListener";

    private IabHelper iabHelper;

    public IabQueryInventoryFinishedListener(IabHelper iabHelper)
    {
        this.iabHelper = iabHelper;
    }

    public void onQueryInventoryFinished(IabResult result, Inventory inv)
    {
        Log.d(TAG, "Query inventory finished.");

        if (iabHelper == null) 
        {
            return;
        }

        if (result.isFailure())
        {
            Log.d(TAG, "Failed to query inventory: " + result);
            return;
        }

        Log.d(TAG, "Query inventory was successful. Processing pending purchases(if any)");

        List<Purchase> pendingPurchases = inv.getAllPurchases();
        if (pendingPurchases.size() == 0)
        {
            Log.d(TAG, "No pending purchases found after querying inventory.");
        }
        else
        {
            // The five lists stay index-aligned: entry i of each describes the same purchase. For
            // example, two owned purchases give five lists of size two, with position 0 holding
            // the first purchase's sku, JSON, signature, payload and order id.
            List<String> productIdList = new LinkedList<String>();
            List<String> originalJsonList = new LinkedList<String>(); 
            List<String> signatureList = new LinkedList<String>();
            List<String> devPayloadList = new LinkedList<String>();
            List<String> orderIdList = new LinkedList<String>();

            for (Purchase p : pendingPurchases)
            {
                productIdList.add(p.getSku());
                originalJsonList.add(p.getOriginalJson());
                signatureList.add(p.getSignature());
                devPayloadList.add(p.getDeveloperPayload());
                orderIdList.add(p.getOrderId());
            }

            Log.d(TAG, "Robin -- IabQueryInventoryFinishedListener -- calling native verifyPurchases");

            // Unlike the purchase listener, this is called directly on the callback's thread
            // rather than posted to the GL thread.
            AppActivity.verifyPurchases(productIdList, originalJsonList, signatureList, devPayloadList, orderIdList);
        }
    }
}
