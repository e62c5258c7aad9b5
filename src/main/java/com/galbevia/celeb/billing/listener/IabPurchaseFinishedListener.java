/*
 * Forwards the end of a purchase flow to the native game layer. A caller sets the product id
 * before the purchase starts, and the callback reads and clears it. On failure it records a stats
 * event with that id, then queues either an error message (item already owned) or a generic
 * failure. On success it queues the purchase details. Every native call is posted to the GL thread
 * through AppActivity.
 */
package com.galbevia.celeb.billing.listener;

import android.util.Log;

import com.galbevia.celeb.AppActivity;
import com.galbevia.celeb.StatsInterface;
import com.galbevia.celeb.billing.util.IabHelper;
import com.galbevia.celeb.billing.util.IabResult;
import com.galbevia.celeb.billing.util.Purchase;

//Callback for when a purchase is finished
public class IabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener
{
    private static String TAG = "IabPurchaseFinishedListener";

    private IabHelper iabHelper;

    /**
     * An empty string means no id was set, so a failure reported without a prior setProductId is
     * counted with an empty product.
     */
    private String productId = "";

    public IabPurchaseFinishedListener(IabHelper iabHelper)
    {
        this.iabHelper = iabHelper;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void onIabPurchaseFinished(IabResult result, final Purchase info)
    {
        Log.d(TAG, "Robin -- PurchaseFinishedListener -- Purchase finished: " + result + ", purchase: " + info);

        // The id is copied and reset before any early return, so a stale id never carries into the
        // next purchase, even when the helper is null.
        String productId = this.productId;
        this.productId = "";
        
        // With no helper the native layer is not told anything, but the stored id has already been
        // cleared.
        if (iabHelper == null)
        {
            return;
        }

        if (result.isFailure())
        {
            StatsInterface.statsCountBackground("purchase", 1, "purchaseFailure",
                productId,
                result.getMessage(),
                "","",
                null);

            Log.d(TAG, "Robin -- Error while trying to purchase item");

            if(result.isItemAlreadyOwned()){
            	Log.d(TAG, "Robin -- Error: Item already owned");
            	// Native callbacks are posted to the GL thread instead of being called on the
            	// billing callback's thread.
            	AppActivity.getInstance().runOnGLThread(new Runnable()
                {
                @Override
                public void run()
                    {
                        AppActivity.nativeOnPaymentErrorMessage("PAYMENT_FAIL_ONLINE_HEADER", "PAYMENT_FAIL_TIP");
                    }
                });
            	

            }
            else
            {
                Log.d(TAG, "Casey -- Error: Some transaction failure");
                AppActivity.getInstance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AppActivity.nativeOnPurchaseFailure();
                    }
                });
            }
        }
        else
        {
            Log.d(TAG, "Robin -- PurchaseFinishedListener -- calling native function now onPurchaseFinished");
            // The info parameter is final so that the Runnable can capture it; its getters run
            // only when the GL thread executes the task.
            AppActivity.getInstance().runOnGLThread(new Runnable()
            {
            	@Override
                public void run()
            	{
                    AppActivity.nativeOnPurchaseFinished(info.getSku(),
                                                         info.getOriginalJson(),
                                                         info.getSignature(), 
                                                         info.getDeveloperPayload(), 
                                                         info.getOrderId());
                }
            });

        }
    }
}
