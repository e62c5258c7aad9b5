/*
 * Stand-in for the Apsalar analytics SDK (Apsalar can't be had here): keeps and logs what it is
 * given.
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Nothing here leaves the process: each call only sets the public static fields, appends to events
 * or logs, and restartSession ignores its context and secret.
 */
public class Apsalar {
    private static final String TAG = "Apsalar";

    public static String fbAppId = null;
    public static boolean sessionOpen = false;
    public static boolean receiverRegistered = false;
    public static final List<String> events = new ArrayList<String>();

    public static synchronized void setFBAppId(String appId) {
        fbAppId = appId;
        Log.i(TAG, "FB app id " + appId);
    }

    public static synchronized void restartSession(Context context, String key, String secret) {
        sessionOpen = true;
        receiverRegistered = true;
        Log.i(TAG, "Session started for " + key);
    }

    public static synchronized void event(String name, Object... args) {
        String event = name + Arrays.toString(args);
        events.add(event);
        Log.i(TAG, "Event " + event);
    }

    public static synchronized void endSession() {
        sessionOpen = false;
        Log.i(TAG, "Session ended");
    }

    public static void enableHeartbeat(boolean enabled) {
        Log.i(TAG, "Heartbeat " + enabled);
    }

    public static synchronized void unregisterApsalarReceiver() {
        receiverRegistered = false;
        Log.i(TAG, "Receiver unregistered");
    }
}
