/*
 * Passes connectivity changes to in-process observers. registerReceiver installs one receiver for
 * CONNECTIVITY_ACTION, and each broadcast reads the status from NetWorkUtil and hands it to every
 * observer in the static list. The receiver and the observers are registered separately: observers
 * added before the receiver just wait, and clearing them leaves the receiver installed but silent.
 */
package org.cocos2dx.javascript.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.cocos2dx.javascript.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static NetworkChangeReceiver receiver;
    private static final List<NetStateChangeObserver> observers = new ArrayList<>();

    public interface NetStateChangeObserver {
        void onNetworkChange(int status);
    }

    public static void registerReceiver(Context context) {
        // The null check stops a second call from installing a second receiver, which would
        // deliver every status twice.
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
            // The application context keeps the registration from being tied to one activity's
            // lifetime.
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        // Duplicates are not checked, so an observer added twice is told twice.
        observers.add(observer);
    }

    public static void unRegisterAllObserver() {
        observers.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = NetWorkUtil.getConnectivityStatus(context);
        // Iterates over a copy so that an observer may add or clear observers from its callback
        // without a ConcurrentModificationException.
        for (NetStateChangeObserver observer : new ArrayList<>(observers)) {
            observer.onNetworkChange(status);
        }
    }
}
