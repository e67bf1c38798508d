package com.rallador.rec.esptouch;

import java.util.List;

/**
 * It represent a task of configuring ssid and password to the device which
 * support Esptouch. <br>
 * Users should put the Wifi information such as ssid and password through the
 * interface {@link IEsptouchTask#executeForResult()}<br>
 * or the interface {@link IEsptouchTask#executeForResults(int)}.<br>
 * ###############Tutorial#################<br>
 * If you want to configure WiFi information for only one device, you can use
 * {@link IEsptouchTask#executeForResult()}.<br>
 * just as follow <code>
 * result = mEsptouchTask.executeForResult();<br>
 * </code>
 * <p/>
 * If you want to configure WiFi information for more than one devices, you can
 * use {@link IEsptouchTask#executeForResults(int)}.<br>
 * just as follow
 * <p/>
 * <code>
 * result = mEsptouchTask.executeForResults(5);<br>
 * </code>
 */
public interface IEsptouchTask {

    /**
     * The esptouch version
     */
    String ESPTOUCH_VERSION = "v0.3.7.0";

    /**
     * Interrupt the Esptouch Task when User tap back or close the Application.
     */
    void interrupt();

    /**
     * Reports whether this task has been cancelled. Per the interface doc, interrupt() is meant
     * for when the user taps back or closes the application, and the result interface reports
     * cancellation by the user through its own isCancelled().
     */
    boolean isCancelled();

    /**
     * Set the packet broadcast type
     */
    void setPackageBroadcast(boolean broadcast);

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
     * Execute Esptouch and CANNOT be interrupted by user. It will be blocked
     * until at least one device's response is received.
     *
     * @return the first Esptouch result
     * @throws RuntimeException if user call it in UI main thread
     */
    IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * Execute Esptouch and CANNOT be interrupted by user. It will be blocked
     * until expectTaskResultCount Esptouch results are received or the timeout
     * is calculated by the number of bssid. WARNING /*ESPTouch does not care
     * the situation that One devices have already connected to the target ssid
     * before ESPTouch's connection, in this scenes, even if many devices send
     * the response to the phone's firmware, ESPTouch can only receive several
     * ,not including the devices have connected AP before. If user want to get
     * more or particular devices' result, just call expectTaskResultCount
     * bigger. However there are so many situations to be considered, setting
     * expectTaskResultCount is a must.
     *
     * @param expectTaskResultCount the expect Esptouch result count
     * @return or the empty list when no available devices is created.
     * @throws RuntimeException if user call it in UI main thread
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount)
            throws RuntimeException;
}
