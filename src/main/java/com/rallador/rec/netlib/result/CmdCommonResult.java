package com.rallador.rec.netlib.result;

/**
 * Reply to a command that only reports how it went.
 */
public class CmdCommonResult extends CmdOnlineStatusResult {

    // result code of the command
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
