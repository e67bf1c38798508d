/*
 * Declares nothing; the outcome is the result code inherited from CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

public class CmdResetFactorySettingResult extends CmdCommonResult {
}
