/*
 * Stand-in for Fabric (Fabric can't be had here): with() keeps the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton = null;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = Collections.unmodifiableList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(new ArrayList<Kit>(Arrays.asList(kits)));
        Log.i("Fabric", "Initialized with " + kits.length + " kits");
        return singleton;
    }
}
