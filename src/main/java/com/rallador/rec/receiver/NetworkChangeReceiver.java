/*
 * On each broadcast it receives, calls setNetworkIp on the NetLibApi singleton; the intent's
 * contents are ignored.
 */
package com.rallador.rec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallador.rec.api.NetLibApi;

/**
 * 监听网络变化
 */

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetLibApi.getInstance().setNetworkIp();
    }
}
