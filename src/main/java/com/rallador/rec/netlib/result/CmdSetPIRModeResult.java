/*
 * Declares nothing; the outcome is the inherited int result code.
 */
package com.rallador.rec.netlib.result;

public class CmdSetPIRModeResult extends CmdCommonResult {
}
