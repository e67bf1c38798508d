/*
 * Adds only the push text to the api id and description it inherits from the base command.
 */
package com.rallador.rec.netlib.param;

public class CmdAnalysisPushMsgParameter extends CmdCommandParameter {

    // push message text to be parsed
    private String pushData;

    public String getPushData() {
        return pushData;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }
}
