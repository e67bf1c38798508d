/*
 * Adds no fields; it reports only the inherited CmdCommonResult result code.
 */
package com.rallador.rec.netlib.result;

public class CmdSetPIRSensorParamResult extends CmdCommonResult {
}
