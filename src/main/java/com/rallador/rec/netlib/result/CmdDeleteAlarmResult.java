/*
 * Adds nothing to CmdCommonResult; the outcome is read from its inherited result code.
 */
package com.rallador.rec.netlib.result;

public class CmdDeleteAlarmResult extends CmdCommonResult {
}
