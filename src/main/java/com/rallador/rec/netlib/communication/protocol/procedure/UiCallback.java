/*
 * Adapts AcknowledgementController.OnResponseListener so each response or timeout, on whatever
 * thread it arrives, is reposted to the main thread and delivered through onUiResponded or
 * onUiTimeout.
 */
package com.rallador.rec.netlib.communication.protocol.procedure;

import android.os.Handler;
import android.os.Looper;

public abstract class UiCallback implements AcknowledgementController.OnResponseListener {
    static Handler handlerInstance;

    @Override
    public void onResponded(final boolean success, final byte[] response) {
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiResponded(success, response);
            }
        });
    }

    @Override
    public void onTimeout() {
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiTimeout();
            }
        });
    }

    /**
     * Created lazily with double-checked locking and shared by all UiCallback instances; its main
     * looper makes subclass callbacks run on the main thread.
     */
    private static Handler getUiHandler() {
        if (handlerInstance == null) {
            synchronized (UiCallback.class) {
                if (handlerInstance == null) {
                    handlerInstance = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handlerInstance;
    }

    public abstract void onUiResponded(boolean success, byte[] response);

    public abstract void onUiTimeout();
}
