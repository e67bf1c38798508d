/*
 * Assembles a big-endian int from the packet bytes that start at index 19.
 */
package com.rallador.rec.netlib.communication.protocol.decode;

public class DeviceResponseDecode {

    public static final String TAG = DeviceResponseDecode.class.getSimpleName();

    public static int decodeMax(byte[] packet ){
        int offset = 19;
        int tempValue = 0;
        for(int i= offset ;i<packet.length;i++){
            // Byte 19 is shifted left 24 bits, byte 20 by 16, and so on, so bytes 00 00 01 2C give
            // 300.
            int tfValue = ((packet[i] & 0xFF) << ((3-(i-offset))*8));
            tempValue = tempValue +tfValue;
        }

        return tempValue;
    }
}
