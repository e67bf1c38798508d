/*
 * Adds nothing; the inherited MAC picks the target and the api id picks the command.
 */
package com.rallador.rec.netlib.param;

public class CmdGetFirmwareVersionParameter extends CmdCommandWithMacParameter {
}
