/*
 * An empty MAC-addressed command with no data beyond the device address and api id.
 */
package com.rallador.rec.netlib.param;

public class CmdResetFactorySettingParameter extends CmdCommandWithMacParameter {
}
