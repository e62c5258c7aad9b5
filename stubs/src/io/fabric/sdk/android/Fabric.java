/*
 * Stand-in for Fabric (Fabric can't be had here): with() logs the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        Log.i("Fabric", "Initialized with " + kits.length + " kits");
        return new Fabric();
    }
}
