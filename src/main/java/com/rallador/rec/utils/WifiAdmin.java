package com.rallador.rec.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.rallador.rec.netlib.result.APInfo;

import java.util.List;

/**
 * Turns Wi-Fi on and joins a given network: the home network again after a device search, or a
 * device's access point.
 */
public class WifiAdmin {

    private static final int TYPE_NONE = 0;
    private static final int TYPE_WEP = 1;
    private static final int TYPE_WPA = 2;

    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * The security type is read from the scan result's capabilities.
     */
    public boolean connect(ScanResult scan, String password) {
        int type = TYPE_NONE;
        String cap = scan.capabilities;
        if (cap != null) {
            if (cap.contains("WPA")) {
                type = TYPE_WPA;
            } else if (cap.contains("WEP")) {
                type = TYPE_WEP;
            }
        }
        return connect(scan.SSID, password, type);
    }

    /**
     * An access point listed by the device: apEncrypt 0 is open, anything else WPA.
     */
    public boolean connect(APInfo ap, String password) {
        return connect(ap.getApSsid(), password, ap.getApEncrypt() == 0 ? TYPE_NONE : TYPE_WPA);
    }

    private boolean connect(String ssid, String password, int type) {
        openWifi();
        // A saved network of the same name is replaced, so the new password is used.
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration existing : configs) {
                if (("\"" + ssid + "\"").equals(existing.SSID)) {
                    mWifiManager.removeNetwork(existing.networkId);
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = mWifiManager.addNetwork(config);
        if (netId == -1) {
            return false;
        }
        mWifiManager.disconnect();
        boolean enabled = mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        return enabled;
    }
}
