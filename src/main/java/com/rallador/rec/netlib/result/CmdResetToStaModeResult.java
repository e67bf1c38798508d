/*
 * An empty subtype; callers read getResult inherited from CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

public class CmdResetToStaModeResult extends CmdCommonResult {
}
