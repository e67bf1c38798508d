/*
 * An empty subtype of CmdCommonResult, so unlike CmdLockDeviceResult it has getResult.
 */
package com.rallador.rec.netlib.result;

public class CmdUnlockDeviceResult extends CmdCommonResult {
}
