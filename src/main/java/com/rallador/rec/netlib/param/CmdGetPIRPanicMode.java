/*
 * Carries no fields of its own; the device is picked by its MAC address.
 */
package com.rallador.rec.netlib.param;

public class CmdGetPIRPanicMode extends CmdCommandWithMacParameter {
}
