/*
 * Stand-in for Google Analytics' Tracker (Google Play services can't be had here): send() logs
 * the hit it is given, with the screen name set on the tracker, under the tag "GAv4".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;
    private String screenName = null;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(hit);
        if (screenName != null) {
            sent.put("screenName", screenName);
        }
        Log.i("GAv4", trackingId + " hit " + sent);
    }
}
