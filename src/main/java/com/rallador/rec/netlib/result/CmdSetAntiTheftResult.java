/*
 * Declares nothing beyond the result code inherited from CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

public class CmdSetAntiTheftResult extends CmdCommonResult {
}
