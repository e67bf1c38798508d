/*
 * An empty MAC-addressed command; the inherited address picks the device.
 */
package com.rallador.rec.netlib.param;

public class CmdUnlockDeviceParameter extends CmdCommandWithMacParameter {
}
