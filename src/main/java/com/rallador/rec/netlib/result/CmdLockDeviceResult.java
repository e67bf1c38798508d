/*
 * Declares nothing; it extends CmdOnlineStatusResult, not CmdCommonResult, so it has no getResult.
 */
package com.rallador.rec.netlib.result;

public class CmdLockDeviceResult extends CmdOnlineStatusResult {
}
