/*
 * Keeps one process-wide observer list and passes each notifyData call to every registered
 * observer, in the order they registered.
 */
package com.dorridex.flashlight;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where observers meet data: each notifyData goes to every registered observer.
 */
public class DataCenter {
    /**
     * Copy-on-write, so an observer may register or unregister during a notification; the running
     * loop keeps iterating its snapshot.
     */
    private static final CopyOnWriteArrayList<DataObservable> sObservers = new CopyOnWriteArrayList<DataObservable>();

    public static void registerObserver(DataObservable observer) {
        // addIfAbsent stores an observer registered twice only once, so it still gets each
        // notification once.
        sObservers.addIfAbsent(observer);
    }

    public static void unregisterObserver(DataObservable observer) {
        sObservers.remove(observer);
    }

    public static void notifyData(int action, long time, Object object) {
        for (DataObservable observer : sObservers) {
            observer.onDataChange(action, time, object);
        }
    }
}
