/*
 * Adds no fields; the inherited MAC gives the device to act on.
 */
package com.rallador.rec.netlib.param;

public class CmdLockDeviceParameter extends CmdCommandWithMacParameter {
}
