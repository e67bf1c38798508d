package com.rallador.rec.entity;

/**
 * A device category shown as one entry of the classification lists: type code, name, number of
 * devices and whether its items are all read.
 */
public class Classification {
    private int type;
    private String name;
    private int num;
    private boolean read;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public boolean isRead() {
        return read;
    }
}
