/*
 * Declares nothing; callers read the inherited int result from CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

public class CmdSetSunAlarmOffsetResult extends CmdCommonResult {
}
