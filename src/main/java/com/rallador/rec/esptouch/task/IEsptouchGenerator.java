package com.rallador.rec.esptouch.task;

/**
 * The interface used to generate the data containing WiFi information
 */
public interface IEsptouchGenerator {
    /**
     * The guide code bytes
     *
     * @return byte cont
     */
    public byte[][] getGCBytes2();

    /**
     * The device code bytes
     *
     * @return byte cont
     */
    public byte[][] getDCBytes2();
}
