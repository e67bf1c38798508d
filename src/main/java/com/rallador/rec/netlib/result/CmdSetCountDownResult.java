/*
 * Adds no fields; callers check getResult from CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

public class CmdSetCountDownResult extends CmdCommonResult {
}
