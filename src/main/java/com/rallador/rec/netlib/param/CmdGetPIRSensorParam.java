/*
 * An empty subtype; everything it sends comes from the MAC-addressed base command.
 */
package com.rallador.rec.netlib.param;

public class CmdGetPIRSensorParam extends CmdCommandWithMacParameter {
}
