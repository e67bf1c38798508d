package com.rallador.rec.netlib.result;

/**
 * What the network library answers at once to a command.
 */
public class CmdCommonSendResult {

    // whether the library accepted the command
    private boolean result;

    // reason when it did not
    private String exception;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
