/*
 * An empty subtype; only the inherited CmdCommonResult result code reports the outcome.
 */
package com.rallador.rec.netlib.result;

public class CmdSetApSSIDResult extends CmdCommonResult {
}
