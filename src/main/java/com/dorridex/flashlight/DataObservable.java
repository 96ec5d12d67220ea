package com.dorridex.flashlight;

/**
 * Receives the data that DataCenter hands on, such as a loaded interstitial ad (action 1).
 */
public interface DataObservable {
    void onDataChange(int action, long time, Object object);
}
