package com.rallador.rec.netlib.result;

public class CmdFirmwareUpgradeResult extends CmdCommonResult {

    // progress of the upgrade, 0xff on failure
    private int process;

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }
}
