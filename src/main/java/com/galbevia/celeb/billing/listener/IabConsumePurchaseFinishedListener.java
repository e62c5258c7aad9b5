/*
 * Receives the outcome of consuming a purchase through IabHelper's consume callback; the stored
 * helper is kept, but the handler body is empty, so no purchase or result triggers work here.
 */
package com.galbevia.celeb.billing.listener;

import com.galbevia.celeb.billing.util.IabHelper;
import com.galbevia.celeb.billing.util.IabResult;
import com.galbevia.celeb.billing.util.Purchase;

//Callback for when a consumption is finished
public class IabConsumePurchaseFinishedListener implements IabHelper.OnConsumeFinishedListener
{
    private String TAG = "IabConsumePurchaseFinishedListener";

    private IabHelper iabHelper;

    public IabConsumePurchaseFinishedListener(IabHelper iabHelper)
    {
        this.iabHelper = iabHelper;
    }

    public void onConsumeFinished(Purchase purchase, IabResult result)
    {

    }
}
