package com.rallador.rec.esptouch.task;

import com.rallador.rec.esptouch.IEsptouchListener;
import com.rallador.rec.esptouch.IEsptouchResult;

import java.util.List;

/**
 * Same task methods as IEsptouchTask, but without setPackageBroadcast.
 */
public interface __IEsptouchTask {
    /**
     * Interface fields are implicitly public static final, so this is a compile-time constant.
     */
    public static final boolean DEBUG = true;

    void interrupt();

    boolean isCancelled();

    /**
     * Set the Esptouch listener when one device is connected to the phone's
     * Ap.
     * <p/>
     * Note: this Listener should have the ability of finishing itself or the
     * memory leak will happen.
     *
     * @param listener the esptouch listener
     */
    void setEsptouchListener(IEsptouchListener listener);

    /**
     * Execute the configure of device and CANNOT be interrupted by user
     *
     * @return the first Esptouch result
     * @throws RuntimeException if user call it in UI main thread
     */
    IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * Same signature and RuntimeException contract as IEsptouchTask.executeForResults.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount)
            throws RuntimeException;
}
