// Stand-in for the analytics service's tracker, which can't be reached here: it writes each event to the log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class Tracker {
    private final String mPackageName;

    public Tracker(Context context) {
        mPackageName = context.getPackageName();
    }

    public void send(String category, String action) {
        Log.i("Analytics", mPackageName + " event " + category + "/" + action);
    }
}
