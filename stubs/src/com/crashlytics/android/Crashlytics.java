/*
 * Stand-in for Crashlytics (Fabric can't be had here): log() writes the line to the log at its
 * priority.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
