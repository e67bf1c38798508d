/*
 * An empty subtype; the outcome is the int result inherited from CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

public class CmdDeleteAntiTheftResult extends CmdCommonResult {
}
