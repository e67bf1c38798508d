package com.rallador.rec.bus;

import com.rallador.rec.entity.Device;

/**
 * Tells receivers that the device was removed.
 */
public class DeleteDeviceEvent {
    private Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
