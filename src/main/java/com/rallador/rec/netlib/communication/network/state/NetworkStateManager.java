package com.rallador.rec.netlib.communication.network.state;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.rallador.rec.netlib.communication.event.callbacks.CommonEventListener;
import com.rallador.rec.netlib.communication.event.events.ActivityOnStartEvent;
import com.rallador.rec.netlib.communication.event.events.CommonEvent;
import com.rallador.rec.netlib.communication.event.events.NetworkStateEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.util.ObjectsUtil;

import java.lang.ref.WeakReference;

/**
 * Manage network state of device, offer recent network connect state.
 *
 */
public class NetworkStateManager implements CommonEventListener {
    /**
     * Use to get wifi SSID in Bundle.
     */
    private static final String EXTRA_SSID = "EXTRA_SSID";
    /**
     * Use to get wifi BSSID in Bundle.
     */
    private static final String EXTRA_BSSID = "EXTRA_BSSID";
    /**
     * Singleton instance.
     */
    private static NetworkStateManager instance;
    /**
     * Network connect state.
     */
    private NetworkState networkState;
    /**
     * Handler name.
     */
    private static final String HANDLER_THREAD_NAME = NetworkStateManager.class.getCanonicalName() + ".HANDLER_THREAD_NAME";
    /**
     * Use to send broadcast in bg thread.
     */
    private final Handler handler;

    /**
     * Application context, notice memory leak.
     */
    private WeakReference<Context> applicationContext;
    /**
     * Extra info of the wifi connection (SSID and BSSID).
     */
    private Bundle extraInfo;


    /**
     * Lazily created under the class lock. The constructor starts a HandlerThread that this class
     * never quits.
     */
    public static synchronized NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }
        return instance;
    }

    private NetworkStateManager() {
        // start() must come before getLooper(), which returns null for a thread that is not alive.
        HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Init network manager with need param, call when we need.<br/>
     * Remember call finish when we don't use it.
     *
     * @param applicationContext current application context.
     *
     * @return true is init is success.
     */
    public boolean initManager(Context applicationContext) {
        // Returns false while a live context is already held. After finish() or garbage collection
        // of the context, initialization can run again.
        if (applicationContext == null || getContext() != null) {
            return false;
        }
        // Only the application context is kept, and only weakly, so no activity is retained.
        this.applicationContext = new WeakReference<Context>(applicationContext.getApplicationContext());
        // The context must be assigned first, because refreshNetworkState returns early without
        // one. This fills networkState before the service starts.
        refreshNetworkState();
        this.applicationContext.get().startService(new Intent(this.applicationContext.get(), MonitorNetworkStateService.class));
        CommonEventManager.getInstance().addTaskCallback(this);
        return true;
    }

    private Context getContext() {
        return this.applicationContext == null ? null : this.applicationContext.get();
    }

    public void finish() {
        CommonEventManager.getInstance().removeTaskCallback(this);
        Context context = getContext();
        if (context != null) {
            context.stopService(new Intent(context, MonitorNetworkStateService.class));
        }
        // With the reference cleared, refreshNetworkState does nothing and initManager may succeed
        // again.
        applicationContext = null;
    }

    /**
     * Refresh network state, call by receive broad when network state change.<br/>
     * we can also call when in init network and come into foreground.
     */
    synchronized void refreshNetworkState() {
        // Runs under the instance lock because it reads and replaces networkState and extraInfo.
        // Before init or after finish it does nothing.
        Context context = getContext();
        if (context == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkState currentState;
        // A null active network is treated as DISCONNECTED.
        if (networkInfo == null) {
            currentState = NetworkState.DISCONNECTED;
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    currentState = NetworkState.WIFI_CONNECTED;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    currentState = NetworkState.MOBILE_CONNECTED;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    currentState = NetworkState.ETHERNET_CONNECTED;
                    break;
                case ConnectivityManager.TYPE_VPN:
                    currentState = NetworkState.VPN_CONNECTED;
                    break;
                default:
                    currentState = NetworkState.OTHER_CONNECTED;
            }
        }
        // compare with old state, if change need send broad.
        if (!equalState(context, currentState, networkState)) {
            networkState = currentState;
            final NetworkStateEvent event = new NetworkStateEvent(currentState);
            // Only real changes are published. The event is posted to the handler thread, so
            // listeners never run on the caller's thread or under this lock.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CommonEventManager.getInstance().sendResponse(event);
                }
            });
        }
    }

    /**
     * Returns true when nothing changed. As a side effect it stores the current wifi SSID and
     * BSSID in extraInfo, so the next comparison uses the latest values.
     */
    private boolean equalState(Context context, NetworkState now, NetworkState old) {
        boolean result = true;
        if (now == NetworkState.WIFI_CONNECTED) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
            String bssid = wifiInfo != null ? wifiInfo.getBSSID() : null;
            // && binds tighter than ||. The result is false if the type changed, or if either side
            // exists and the SSID or BSSID differs. Example: wifi "a" to wifi "b" counts as a
            // change even though the state stays WIFI_CONNECTED.
            if (old != now || (extraInfo != null || wifiInfo != null)
                    && (!ObjectsUtil.equals(extraInfo != null ? extraInfo.getString(EXTRA_SSID) : null, ssid)
                    || !ObjectsUtil.equals(extraInfo != null ? extraInfo.getString(EXTRA_BSSID) : null, bssid))) {
                result = false;
                // When both identifiers are null, a change is still reported but no Bundle is
                // kept.
                if (ssid == null && bssid == null) {
                    extraInfo = null;
                    return result;
                }
                if (extraInfo == null) {
                    extraInfo = new Bundle();
                } else {
                    extraInfo.clear();
                }
                if (ssid != null) {
                    extraInfo.putString(EXTRA_SSID, ssid);
                }
                if (bssid != null) {
                    extraInfo.putString(EXTRA_BSSID, bssid);
                }
            }
        } else {
            if (old == NetworkState.WIFI_CONNECTED) {
                // Leaving wifi drops the stored identifiers, so no stale SSID survives into other
                // states.
                extraInfo = null;
            }
            result = old == now;
        }

        return result;
    }

    /**
     * return device is already connect some net or not in current state.
     *
     * @return true, if device already connected some net.
     */
    public boolean isNetworkConnected() {
        return networkState != NetworkState.DISCONNECTED;
    }

    /**
     * return device is already connect wifi or not in current state.
     *
     * @return true, if device already connect wifi.
     */
    public boolean isWifiConnected() {
        return networkState == NetworkState.WIFI_CONNECTED;
    }

    /**
     * get wifi SSID as current network.
     *
     * @return wifi SSID if is a wifi connected, else return ""
     */
    public String getWifiSSID() {
        // Returns null when wifi is connected but no SSID was stored.
        return isWifiConnected() ? this.extraInfo.getString(EXTRA_SSID) : "";
    }

    @Override
    public void onCommonEventOccurred(CommonEvent commonEvent) {
        if (commonEvent instanceof ActivityOnStartEvent) {
            // Only ActivityOnStartEvent triggers a refresh; all other events are ignored.
            refreshNetworkState();
        }
    }

    /**
     * Network states.
     */
    public enum NetworkState {
        /**
         * Disconnected with any net.
         */
        DISCONNECTED,
        /**
         * Connected with wifi.
         */
        WIFI_CONNECTED,
        /**
         * Connected with mobile network.
         */
        MOBILE_CONNECTED,
        /**
         * Connected with VPN(Virtual Private Network).
         */
        VPN_CONNECTED,
        /**
         * Connected with Ethernet.
         */
        ETHERNET_CONNECTED,
        /**
         * Connected with other network type(not WiFi, mobile, VPN...).
         */
        OTHER_CONNECTED,
    }
}
