/*
 * Mutable carrier for three custom dimmer progress values tagged with a device MAC, so a receiver
 * can match them to a device. The setters do no range checking, and an unset int reads 0 while an
 * unset mac reads null.
 */
package com.rallador.rec.bus;

public class DimmerCustomEvent {
    private String mac;
    private int customProgress1;
    private int customProgress2;
    private int customProgress3;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getCustomProgress1() {
        return customProgress1;
    }

    public void setCustomProgress1(int customProgress1) {
        this.customProgress1 = customProgress1;
    }

    public int getCustomProgress2() {
        return customProgress2;
    }

    public void setCustomProgress2(int customProgress2) {
        this.customProgress2 = customProgress2;
    }

    public int getCustomProgress3() {
        return customProgress3;
    }

    public void setCustomProgress3(int customProgress3) {
        this.customProgress3 = customProgress3;
    }
}
