package com.rallador.rec.netlib.result;

/**
 * Event parsed from a server push message: the same fields as an event a device reported by
 * itself.
 */
public class CmdAnalysisPushMsgResult extends CmdPushMsgResult {
}
