package com.zenrarex.naquan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenrarex.naquan.activity.MainActivity;
import com.zenrarex.naquan.utils.NetworkUtils;

/**
 * Declared in the manifest for connectivity changes. Each change is passed, as a
 * NetworkUtils.NETWORK_* state, to the listener MainActivity keeps in netWatchingEvent.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int netState = NetworkUtils.getNetworkState(context);
            if (MainActivity.netWatchingEvent != null) {
                MainActivity.netWatchingEvent.onNetChange(netState);
            }
        }
    }

    /**
     * Listener for network state changes.
     */
    public interface NetEvent {
        void onNetChange(int netState);
    }
}
