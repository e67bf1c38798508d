/*
 * Adds no fields; the outcome is the inherited int result code.
 */
package com.rallador.rec.netlib.result;

public class CmdSetAlarmResult extends CmdCommonResult {
}
