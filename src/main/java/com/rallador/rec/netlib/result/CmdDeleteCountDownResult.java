/*
 * Declares nothing; callers read the getResult it inherits from CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

public class CmdDeleteCountDownResult extends CmdCommonResult {
}
