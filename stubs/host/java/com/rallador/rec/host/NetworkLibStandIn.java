// Stand-in for the maker's native library "networkLib": takes the JSON commands that
// NetworkLibApi sends, answers {"result":true} to a well-formed one and, on its own thread as the
// library would, sends the replies back through lum_nativeSendJsonToApp.
package com.rallador.rec.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkLibStandIn {
    private static NetworkLibStandIn instance = new NetworkLibStandIn();

    private final List<JSONObject> received = new ArrayList<>();
    private ExecutorService replies;
    private ShadowNetworkLibApi app;

    public static NetworkLibStandIn get() {
        return instance;
    }

    /** A fresh library, as after a new install (tests call it between runs). */
    public static void reset() {
        instance.deinit();
        instance = new NetworkLibStandIn();
    }

    synchronized void init(ShadowNetworkLibApi app) {
        this.app = app;
        if (replies == null) {
            replies = Executors.newSingleThreadExecutor();
        }
    }

    synchronized void deinit() {
        if (replies != null) {
            replies.shutdown();
            replies = null;
        }
    }

    synchronized String push(ShadowNetworkLibApi app, String json) {
        this.app = app;
        JSONObject command;
        try {
            command = JSON.parseObject(json);
        } catch (RuntimeException e) {
            command = null;
        }
        if (command == null || !command.containsKey("apiID")) {
            return "{\"result\":false,\"exception\":\"Param json is illegal\"}";
        }
        received.add(command);
        return "{\"result\":true}";
    }

    /** The commands received so far, oldest first. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /** The commands received so far with this apiID. */
    public synchronized List<JSONObject> received(int apiID) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject command : received) {
            if (command.getIntValue("apiID") == apiID) {
                list.add(command);
            }
        }
        return list;
    }

    /** Sends a reply to the app on the library's own thread. */
    synchronized void reply(final int what, final Object body) {
        final ShadowNetworkLibApi target = app;
        if (replies == null || target == null) {
            return;
        }
        final String json = JSON.toJSONString(body);
        replies.execute(new Runnable() {
            @Override
            public void run() {
                target.sendJsonToApp(what, json);
            }
        });
    }
}
