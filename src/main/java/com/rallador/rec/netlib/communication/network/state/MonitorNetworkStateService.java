/*
 * Runs as a started Android Service whose only job is to watch connectivity broadcasts while it is
 * alive. onCreate registers a receiver for CONNECTIVITY_ACTION, and onDestroy unregisters it. Each
 * broadcast is logged along with its ConnectivityManager extras and then triggers
 * NetworkStateManager's singleton to re-read the active network. onBind throws, so the service can
 * only be started, not bound.
 */
package com.rallador.rec.netlib.communication.network.state;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Field;

public class MonitorNetworkStateService extends Service {
    private static final String TAG = MonitorNetworkStateService.class.getSimpleName();

    private ConnectionChangeReceiver connReceiver;

    public MonitorNetworkStateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerConnectReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterConnectReceiver();
    }

    private void registerConnectReceiver() {
        // The null check stops a second registration of the same receiver if this method runs
        // again.
        if (connReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            connReceiver = new ConnectionChangeReceiver();
            this.registerReceiver(connReceiver, intentFilter);
        }
    }

    private void unregisterConnectReceiver() {
        if (connReceiver != null) {
            this.unregisterReceiver(connReceiver);
            // Clearing the field keeps a repeated call from unregistering twice, which Android
            // rejects with an IllegalArgumentException.
            connReceiver = null;
        }
    }

    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, intent.toString() + "\nExtra: " + (intent.getExtras() == null ? "null" : getBundleExtraString(intent.getExtras(), ConnectivityManager.class)));
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Every change signal funnels into this one refresh call, which compares the new
                // state with the last one before publishing anything.
                NetworkStateManager.getInstance().refreshNetworkState();
            }
        }

        private String getBundleExtraString(Bundle bundle, Class constantsClass) {
            StringBuilder ret = new StringBuilder();

            // Reflection reads each public ConnectivityManager field named EXTRA_*, uses its
            // static value as the Bundle key, and appends only keys that are present. For example,
            // a broadcast carrying EXTRA_NO_CONNECTIVITY=true yields
            // "<EXTRA_NO_CONNECTIVITY:true>".
            Field[] fields = constantsClass.getFields();
            for (Field f : fields) {
                String fname = f.getName();
                if (fname.startsWith("EXTRA_")) {
                    Object value = null;
                    try {
                        value = bundle.get((String) f.get(null));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (value != null) {
                        ret.append("<").append(fname).append(":").append(value).append(">");
                    }
                }
            }
            return ret.toString();
        }

    }


}
