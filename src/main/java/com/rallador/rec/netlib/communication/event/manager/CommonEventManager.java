/*
 * Passes each CommonEvent to every registered listener, and each listener gets its own clone of
 * the event. sendResponse first calls each task listener directly on the calling thread. It then
 * posts one call to the main thread for each UI listener that is also in the notification set. The
 * posted call checks both collections again when it runs, so removing or unregistering a listener
 * before then cancels that delivery. All shared state is in copy-on-write collections, so any
 * thread may add or remove listeners, even from inside a callback.
 */
package com.rallador.rec.netlib.communication.event.manager;

import android.os.Handler;
import android.os.Looper;

import com.rallador.rec.netlib.communication.event.callbacks.CommonEventListener;
import com.rallador.rec.netlib.communication.event.events.CommonEvent;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands every event to its listeners, each getting its own copy. Task listeners hear it at once on
 * the sender's thread. UI listeners hear it on the main thread, and only while they are
 * registered for notification (between registerUINotification and unregisterUINotification).
 */
public class CommonEventManager {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still produce
     * a single manager.
     */
    private static CommonEventManager instance;

    private final List<CommonEventListener> taskCallbacks = new CopyOnWriteArrayList<>();
    private final List<CommonEventListener> uiCallbacks = new CopyOnWriteArrayList<>();
    /**
     * A UI listener receives events only while it is in both uiCallbacks and this set; being in
     * this set alone delivers nothing.
     */
    private final Set<CommonEventListener> uiNotified = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CommonEventManager() {
    }

    public static synchronized CommonEventManager getInstance() {
        if (instance == null) {
            instance = new CommonEventManager();
        }
        return instance;
    }

    public void addTaskCallback(CommonEventListener listener) {
        // The contains check, which compares by equals, keeps each listener once, so adding it
        // twice still gives one call per event.
        if (!taskCallbacks.contains(listener)) {
            taskCallbacks.add(listener);
        }
    }

    public void removeTaskCallback(CommonEventListener listener) {
        taskCallbacks.remove(listener);
    }

    public void addUICallback(CommonEventListener listener) {
        if (!uiCallbacks.contains(listener)) {
            uiCallbacks.add(listener);
        }
    }

    public void removeUICallback(CommonEventListener listener) {
        uiCallbacks.remove(listener);
        uiNotified.remove(listener);
    }

    public void registerUINotification(CommonEventListener listener) {
        uiNotified.add(listener);
    }

    public void unregisterUINotification(CommonEventListener listener) {
        uiNotified.remove(listener);
    }

    public void sendResponse(CommonEvent event) {
        // Copy-on-write iteration runs over a snapshot, so a listener added during delivery first
        // hears the next event.
        for (CommonEventListener listener : taskCallbacks) {
            listener.onCommonEventOccurred(event.clone());
        }
        for (final CommonEventListener listener : uiCallbacks) {
            if (uiNotified.contains(listener)) {
                final CommonEvent copy = event.clone();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // still registered when the main thread gets to it
                        if (uiCallbacks.contains(listener) && uiNotified.contains(listener)) {
                            listener.onCommonEventOccurred(copy);
                        }
                    }
                });
            }
        }
    }
}
