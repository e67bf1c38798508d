package com.rallador.rec.netlib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing helpers for cloud replies.
 */
public final class ParseUtil {

    private ParseUtil() {
    }

    /**
     * Keeps the reply as it is but drops the entries of "list" that are no object or carry no
     * valid "macAddress", since devices are kept and addressed by their MAC.
     */
    public static String filterWIFIDevices(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        JSONArray list = jo.optJSONArray("list");
        if (list != null) {
            JSONArray filtered = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject device = list.optJSONObject(i);
                if (device != null && CommonUtils.isValidMac(device.optString("macAddress"))) {
                    filtered.put(device);
                }
            }
            jo.put("list", filtered);
        }
        return jo.toString();
    }
}
