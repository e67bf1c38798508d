/*
 * Holds the same three custom progress values as DimmerCustomEvent but without a MAC, so it names
 * no device and receivers must know the target from context. The setters accept any int, and unset
 * values read 0.
 */
package com.rallador.rec.bus;

public class DimmerCustomResult {
    private int customProgress1;
    private int customProgress2;
    private int customProgress3;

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
