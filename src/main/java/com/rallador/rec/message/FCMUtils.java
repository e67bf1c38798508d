package com.rallador.rec.message;

import android.util.Log;

import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

/**
 * Binds the phone's push id to the signed-in account on the cloud, or clears it there.
 */
public class FCMUtils {

    private static final String TAG = "FCMUtils";
    private static FCMUtils instance;

    public static synchronized FCMUtils getInstance() {
        if (instance == null) {
            instance = new FCMUtils();
        }
        return instance;
    }

    /**
     * unbind false registers token as the account's push id; unbind true registers an empty id.
     */
    public void setToken(String token, boolean unbind) {
        String registrationId;
        if (unbind) {
            registrationId = "";
        } else {
            if (token == null || token.length() == 0) {
                return;
            }
            registrationId = token;
        }
        RecHttpApi.getInstance().uploadResId(registrationId, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "push registration: " + data);
            }
        });
    }
}
