/*
 * Its only data is the inherited MAC address, api id and description.
 */
package com.rallador.rec.netlib.param;

public class CmdGetPIRMode extends CmdCommandWithMacParameter {
}
