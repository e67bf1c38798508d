/*
 * An empty subtype whose outcome is the result code from CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

public class CmdSetPIRPanicModeResult extends CmdCommonResult {
}
