package com.rallador.rec.netlib.param;

public class CmdSetPhoneSleepParameter extends CmdCommandParameter {

    // 1 while the app is in the background
    private int appPause;

    public int getAppPause() {
        return appPause;
    }

    public void setAppPause(int appPause) {
        this.appPause = appPause;
    }
}
