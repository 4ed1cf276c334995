/*
 * Broadcast receiver that checks network availability through AppCommonUtils on each broadcast and
 * calls networkAvailable or networkUnavailable on every registered listener. Duplicates are kept,
 * so a listener added twice is called twice per broadcast.
 */
package com.melberio.apputils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells each listener whether the network is there, at every connectivity broadcast.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = AppCommonUtils.isNetworkAvailable(context);
        // Iterates over a copy, so a callback may add or remove listeners without a
        // ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        // List.remove drops only the first equal entry.
        listeners.remove(listener);
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
