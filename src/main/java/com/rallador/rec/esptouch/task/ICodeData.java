package com.rallador.rec.esptouch.task;

/**
 * The interface used to generate the data containing WiFi information
 */
public interface ICodeData {
    /**
     * The data bytes
     *
     * @return byte cont
     */
    public byte[] getBytes();

    /**
     * The data char array
     *
     * @return char cont
     */
    public char[] getU8s();
}
