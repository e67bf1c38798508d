package com.rallador.rec.netlib.param;

/**
 * Base of every command sent to the network library: the api id and a description for logs.
 */
public class CmdCommandParameter {

    // selects the command in the network library
    private int apiID;

    private String apiDescription;

    public int getApiID() {
        return apiID;
    }

    public void setApiID(int apiID) {
        this.apiID = apiID;
    }

    public String getApiDescription() {
        return apiDescription;
    }

    public void setApiDescription(String apiDescription) {
        this.apiDescription = apiDescription;
    }
}
