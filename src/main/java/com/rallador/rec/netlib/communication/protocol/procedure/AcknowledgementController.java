/*
 * Pairs each outgoing command with its reply so the caller hears back once, either with the
 * response or with a timeout. waitForResponse derives a request key from the device MAC and the
 * command bytes, then stores the listener and a delayed timeout task under that key.
 * receiveResponse derives a key from the response bytes. When a listener is stored under the same
 * key, it takes the listener out, cancels its timer and calls onResponded. Both maps are touched
 * only under the controller's lock, so whichever path removes the listener first is the only one
 * that calls it.
 */
package com.rallador.rec.netlib.communication.protocol.procedure;

import android.os.Handler;
import android.os.HandlerThread;

import com.rallador.rec.netlib.communication.protocol.extractor.WifiCommandExtractor;

import java.util.HashMap;
import java.util.Map;

public class AcknowledgementController {
    private static final String TAG = AcknowledgementController.class.getSimpleName();

    private static final String HANDLER_THREAD_NAME = AcknowledgementController.class.getCanonicalName() + ".HANDLER_THREAD_NAME";
    public static final String WIFI_COMMAND_CONCERNED = AcknowledgementController.class.getCanonicalName() + ".WIFI_COMMAND_CONCERNED";
    public static final String SERVER_COMMAND_CONCERNED = AcknowledgementController.class.getCanonicalName() + ".SERVER_COMMAND_CONCERNED";
    public static final int DEFAULT_TIMEOUT = 3000;

    /**
     * Holds one controller per tag, created on first request under the class lock. Nothing here
     * removes entries, so each controller and its thread stay for the life of the process.
     */
    private static Map<String, AcknowledgementController> instances = new HashMap<>();

    private final String controllerTag;
    private final Handler handler;
    /**
     * Both maps use the request key and are guarded by this. A key has a timeout entry only while
     * it also has a listener.
     */
    private final Map<Long, OnResponseListener> responseListenerMap;
    private final Map<Long, Runnable> timeoutMap;

    private AcknowledgementController(String controllerTag) {
        // Each controller gets its own looper thread for timeout tasks, but all of them share one
        // thread name because the tag is not part of it.
        HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.controllerTag = controllerTag;
        this.responseListenerMap = new HashMap<>();
        this.timeoutMap = new HashMap<>();
    }

    public static synchronized AcknowledgementController getInstance(String tag) {
        AcknowledgementController controller = instances.get(tag);
        if (controller == null) {
            controller = new AcknowledgementController(tag);
            instances.put(tag, controller);
        }
        return controller;
    }

    /**
     * A null listener registers nothing. A key of WifiCommandExtractor.INVALID_KEY counts as
     * unusable, so that command gets neither a listener nor a timeout. A timeout of zero or less leaves the listener
     * waiting until a matching response arrives.
     */
    void waitForResponse(long deviceMac, byte[] command, long timeout, OnResponseListener listener) {
        if (listener == null) {
            return;
        }

        long requestKey = WifiCommandExtractor.extractRequestKey(deviceMac, command);
        if (requestKey != WifiCommandExtractor.INVALID_KEY) {
            synchronized (this) {
                // Registering the same key again cancels the earlier timer and replaces the
                // earlier listener, which then gets no callback at all.
                Runnable oldTask = timeoutMap.remove(requestKey);
                if (oldTask != null) {
                    handler.removeCallbacks(oldTask);
                }
                responseListenerMap.put(requestKey, listener);
                setTimeout(requestKey, timeout);
            }
        }
    }

    private void setTimeout(final long requestKey, long timeout) {
        if (timeout > 0) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Runs on this controller's handler thread. The listener is removed before
                    // onTimeout, so a late response is dropped.
                    OnResponseListener listener;
                    synchronized (AcknowledgementController.this) {
                        // Covers the case where receiveResponse or a newer registration has
                        // already taken this task out of the map, but removeCallbacks came too
                        // late to stop it. Such a stale task just returns.
                        if (timeoutMap.get(requestKey) != this) {
                            return;
                        }
                        timeoutMap.remove(requestKey);
                        listener = responseListenerMap.remove(requestKey);
                    }
                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
            };
            timeoutMap.put(requestKey, task);
            // The timeout is in milliseconds, so DEFAULT_TIMEOUT of 3000 fires onTimeout about 3 s
            // after registration if no reply has come.
            handler.postDelayed(task, timeout);
        }
    }

    public void receiveResponse(boolean parseResult, long deviceMac, byte[] response) {
        long responseKey = WifiCommandExtractor.extractResponseKey(deviceMac, response);
        if (responseKey != WifiCommandExtractor.INVALID_KEY) {
            OnResponseListener listener;
            Runnable task = null;
            synchronized (this) {
                listener = responseListenerMap.remove(responseKey);
                if (listener != null) {
                    task = timeoutMap.remove(responseKey);
                }
            }
            // The listener runs on the caller's thread and outside the lock. parseResult and the
            // raw response pass through unchanged.
            if (listener != null) {
                if (task != null) {
                    handler.removeCallbacks(task);
                }
                listener.onResponded(parseResult, response);
            }
        }
    }

    public interface OnResponseListener {
        void onResponded(boolean parseResult, byte[] response);

        void onTimeout();
    }
}
