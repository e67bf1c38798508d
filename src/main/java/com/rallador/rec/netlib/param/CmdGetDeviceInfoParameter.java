/*
 * Carries no fields beyond the inherited MAC address, api id and description.
 */
package com.rallador.rec.netlib.param;

public class CmdGetDeviceInfoParameter extends CmdCommandWithMacParameter {
}
