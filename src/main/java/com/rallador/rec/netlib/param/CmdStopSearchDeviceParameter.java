/*
 * Adds no fields and has no MAC; the api id alone selects the command.
 */
package com.rallador.rec.netlib.param;

public class CmdStopSearchDeviceParameter extends CmdCommandParameter {
}
