/*
 * Its only data is the inherited MAC address and api id.
 */
package com.rallador.rec.netlib.param;

public class CmdGetDeviceIpParameter extends CmdCommandWithMacParameter {
}
