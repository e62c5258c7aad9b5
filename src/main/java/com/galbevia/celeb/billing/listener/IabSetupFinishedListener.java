/*
 * Logs whether billing setup succeeded. On failure it logs once and returns. On success it logs
 * twice and starts nothing further.
 */
package com.galbevia.celeb.billing.listener;

import android.util.Log;

import com.galbevia.celeb.billing.util.IabHelper;
import com.galbevia.celeb.billing.util.IabResult;

//Callback for when the setup is finished
public class IabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener
{
    private static String TAG = "IabSetupFinishedListener";

    private IabHelper iabHelper;

    public IabSetupFinishedListener(IabHelper iabHelper)
    {
        this.iabHelper = iabHelper;
    }

    public void onIabSetupFinished(IabResult result)
    {
        // Any non-success result, whatever its code, takes this branch.
        if (!result.isSuccess())
        {
            Log.d(TAG, "Failed to initialize IabHelper");
            return;
        }
        
        Log.d(TAG, "IabHelper successfully initialized");

        Log.d(TAG, "Setup successful. Querying inventory.");
    }
}
