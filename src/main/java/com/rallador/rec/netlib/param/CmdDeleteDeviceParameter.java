/*
 * Adds no fields; only the inherited MAC address chooses the device.
 */
package com.rallador.rec.netlib.param;

public class CmdDeleteDeviceParameter extends CmdCommandWithMacParameter {
}
