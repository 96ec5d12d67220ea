package com.dorridex.flashlight;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's one analytics sender: hands each event to the analytics service's tracker.
 */
public class Analytics {
    private static Analytics sInstance = null;

    private final Tracker mTracker;

    private Analytics(Context context) {
        mTracker = new Tracker(context);
    }

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics(context);
        }
        return sInstance;
    }

    public void sendEvent(String category, String action) {
        mTracker.send(category, action);
    }
}
